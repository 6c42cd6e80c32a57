/*
 * Base dialog for viewing and editing one map shape's details, with a note field and save, delete
 * and cancel buttons. setShape must be called before the dialog is first shown, because onCreate
 * reads the shape's visible and editable flags. Clicks are dispatched by view id to onDelete,
 * dismiss or onSave, and onSetup runs last so subclasses find the views ready.
 */
package app.mapshape;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cysavex.R;

public abstract class ShapeInfoDialog<MAP_MODEL extends MapShape> extends Dialog implements View.OnClickListener {

    protected MAP_MODEL shape;
    protected EditText noteField;
    protected Button saveButton;
    protected Button deleteButton;
    protected Button cancelButton;

    public ShapeInfoDialog(Context context) {
        super(context, R.style.MapActivityShowActionDialog);
    }

    public void setShape(MAP_MODEL shape) {
        this.shape = shape;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.deleteShape:
                onDelete();
                break;
            case R.id.cancel:
                dismiss();
                break;
            case R.id.save:
                onSave();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_marker_info_window);
        noteField = findViewById(R.id.shapeNote);
        deleteButton = findViewById(R.id.deleteShape);
        saveButton = findViewById(R.id.save);
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        // Delete is shown and wired only for visible shapes; a hidden shape gets no delete button.
        if(shape.isVisible()){
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(this);
        }else {
            deleteButton.setVisibility(View.GONE);
        }

        saveButton.setEnabled(shape.isEditable());
        noteField.setEnabled(shape.isEditable());

        // When the shape is not editable, Save is both disabled and left without a listener, so
        // onSave cannot be reached.
        if(shape.isEditable()){
            saveButton.setOnClickListener(this);
        }

        onSetup();
    }

    protected abstract void onSetup();

    protected abstract void onDelete();

    protected abstract void onSave();
}
