/*
 * Edits a polygon's note in a dialog: setup copies the shape's note into the field, save writes
 * the field text back, delete releases the shape, then both close.
 */
package dialog;

import android.content.Context;

import app.mapshape.ShapeInfoDialog;
import shape.PolygonShape;

public class PolygonDialog extends ShapeInfoDialog<PolygonShape> {
    public PolygonDialog(Context context) {
        super(context);
    }

    @Override
    protected void onSetup() {
        String note = shape.getNote();
        // A null note is skipped, so the field keeps the text it already holds.
        if (note != null) {
            noteField.setText(note);
        }
    }

    @Override
    protected void onDelete() {
        shape.release();
        dismiss();
    }

    @Override
    protected void onSave() {
        shape.setNote(noteField.getText().toString());
        dismiss();
    }

}
