/*
 * Lets the user view, draw and delete annotations on the image of one MediaItem, attach notes to
 * them, and return the edited item. bindViews reads the item, its index and a note mode from the
 * intent, then loads a downsampled bitmap and the item's annotations into AnnotationDrawingView.
 * It also wires the view's callbacks to a note panel that is shown and hidden. selectedRegion and
 * selectedAnnotation carry the annotation being edited between those callbacks and the buttons.
 * Done saves the open note, copies the annotations back into the item and returns it with its
 * index; Cancel just finishes. The SHOW_ANNOTATIONS action opens the screen read-only.
 */
package com.cysavex.Acts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Region;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cysavex.R;
import com.cysavex.custom.imageannotation.Annotation;
import com.cysavex.custom.imageannotation.AnnotationDrawingView;
import com.cysavex.custom.imageannotation.AnnotationListener;
import com.cysavex.custom.imageannotation.GestureMode;

import app.form.widget.MediaItem;
import app.util.AppHelpers;
import app.util.BitmapLoader;
import app.util.KeyboardPopup;

public class ActImageAnnotate extends AppCompatActivity implements View.OnClickListener{

    /**
     * Key used both to receive the MediaItem and to return it in the result intent.
     */
    public static String EXTRA_IMAGE_OBJECT ="com.cysavex.DATA_IMAGE_OBJECT";

    /**
     * Key for the item's position, read from the intent and sent back unchanged in the result.
     */
    public static String EXTRA_IMAGE_INDEX ="com.cysavex.DATA_IMAGE_OBJECT_INDEX";

    /**
     * String extra: "1" opens the note editor as soon as an annotation is added, and "2" opens it
     * when an existing annotation is selected.
     */
    public static String EXTRA_ALLOW_INCLUDE_NOTE ="com.cysavex.ALLOW_INCLUDE_NOTE";



    private AnnotationDrawingView drawingView;
    private ImageView deleteButton, clearNoteButton, drawButton;
    private Button cancelButton,doneButton,hideButton,doneNoteButton;
    private LinearLayout notePanel;

    private EditText noteEdit;

    /**
     * Set by the added and selected callbacks and cleared by deselect, delete and cancel; saveNote
     * does nothing while the annotation is null.
     */
    private Region selectedRegion;
    private Annotation selectedAnnotation;




    private MediaItem imageObject;
    private int imageIndex;
    /**
     * True while the drawing view is switched to read-only by the draw button; toggled on each
     * press.
     */
    private boolean dragMode;
    
    private String allowIncludeNote;

    /**
     * slideDown and slideUp only change visibility, with no animation.
     */
    private void hideNotePanel(){

        slideDown(notePanel);
        AppHelpers.hideKeyboard(this,noteEdit);
    }

    private void bindViews() {

        cancelButton = (Button) findViewById(R.id.ivCancelActImageTraverser);
        doneButton = (Button) findViewById(R.id.ivDoneActImageTraverser);

        drawingView=(AnnotationDrawingView) findViewById(R.id.ivImage);

        deleteButton = (ImageView) findViewById(R.id.ivDeleteActImageTraverser);
        clearNoteButton = (ImageView) findViewById(R.id.ivClearNoteActImageTraverser);
        noteEdit=(EditText) findViewById(R.id.edtNoteActImageTraverser);
        hideButton=(Button) findViewById(R.id.ivHideActImageTraverser);
        doneNoteButton=(Button) findViewById(R.id.ivDoneNoteActImageTraverser);
        notePanel=(LinearLayout)findViewById(R.id.llPanelActImageAnnotation);
        // INVISIBLE keeps the panel's layout space while it is hidden.
        notePanel.setVisibility(View.INVISIBLE);

        drawButton= (ImageView) findViewById(R.id.ivDrawActImageTraverser);

        Intent intent=getIntent();

        // Read-only mode depends only on the intent action, not on any extra.
        final boolean isReadOnly = "com.cysavex.actions.SHOW_ANNOTATIONS".equals(getIntent().getAction());

        if(intent!=null){

            this.imageObject =(MediaItem) intent.getSerializableExtra(EXTRA_IMAGE_OBJECT);

            drawingView.setImageObject(imageObject);


            // -1 when the caller gave no index.
            this.imageIndex=intent.getIntExtra(EXTRA_IMAGE_INDEX,-1);

            allowIncludeNote=intent.getStringExtra(EXTRA_ALLOW_INCLUDE_NOTE);

            drawingView.setReadOnly(isReadOnly);



            // The bitmap is decoded with requested bounds of 600 by 400 rather than at full size.
            drawingView.setBitmap(BitmapLoader.decodeSampledBitmapWithListener(imageObject.getFilePath(),600,400, this.imageObject));

        }

        drawingView.setAnnotations(imageObject.getAnnotations());

        drawingView.setAnnotationEventListener(new AnnotationListener() {


            @Override
            public void onAnnotationAdded(Region region, Annotation annotation) {
                super.onAnnotationAdded(region, annotation);

                selectedRegion = region;
                selectedAnnotation = annotation;

                // In mode "1", a new annotation immediately opens the panel and the keyboard for
                // its note.
                if(allowIncludeNote.equals("1")) {

                    slideUp(notePanel);
                    showNoteEditor();
                }

            }

            @Override
            public void onAnnotationSelected(Region region, Annotation annotation) {
                super.onAnnotationSelected(region, annotation);

                selectedRegion = region;
                selectedAnnotation = annotation;

                // The annotation's current note is loaded into the editor before the panel
                // appears; mode "2" also focuses the editor and opens the keyboard.
                noteEdit.setText(selectedAnnotation.getNotes());

                slideUp(notePanel);

                if( allowIncludeNote.equals("2"))
                    showNoteEditor();

                if( isReadOnly)
                    deleteButton.setVisibility(View.INVISIBLE);
                else
                    deleteButton.setVisibility(View.VISIBLE);

            }

            @Override
            public void onDeselected() {
                // Clears the editor text along with the selection, so a later saveNote has no
                // annotation to write to.
                super.onDeselected();
                deleteButton.setVisibility(View.INVISIBLE);
                hideNotePanel();
                selectedRegion = null;
                selectedAnnotation = null;
                noteEdit.getText().clear();
            }

            @Override
            public void onZoomEnded() {
                super.onZoomEnded();

            }
        });

        deleteButton.setVisibility(View.INVISIBLE);

        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        clearNoteButton.setOnClickListener(this);
        hideButton.setOnClickListener(this);
        doneNoteButton.setOnClickListener(this);
        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving drag mode resets the gesture mode and makes the view editable again.
                // Entering drag mode makes the view read-only and swaps the icon. In read-only
                // mode this button is hidden, so editing cannot be switched on.
                if(dragMode) {
                    drawingView.setGestureMode(GestureMode.NONE);
                    drawButton.setImageDrawable(ContextCompat.getDrawable(ActImageAnnotate.this.getApplicationContext(), R.drawable.ic_edit));
                    drawingView.setReadOnly(false);
                } else {
                    drawButton.setImageDrawable(ContextCompat.getDrawable(ActImageAnnotate.this.getApplicationContext(), R.drawable.ic_drag));
                    drawingView.setReadOnly(true);
                }
                dragMode = !dragMode;
            }
        });

        // Read-only mode hides every editing control; in edit mode, delete stays hidden until an
        // annotation is selected.
        if(drawingView.isReadOnly())
        {
            drawButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            clearNoteButton.setVisibility(View.INVISIBLE);
            doneNoteButton.setVisibility(View.INVISIBLE);
            hideButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            drawButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            clearNoteButton.setVisibility(View.VISIBLE);
            doneNoteButton.setVisibility(View.VISIBLE);
            hideButton.setVisibility(View.VISIBLE);
        }

        noteEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // The keyboard's Done action saves the note just as the done-note button does.
                if(i== EditorInfo.IME_ACTION_DONE) {
                    saveNote();

                    return true;
                }
                return false;
            }
        });

        noteEdit.setEnabled(!drawingView.isReadOnly());


        // Every launch starts in edit mode with no gesture mode set.
        drawingView.setGestureMode(GestureMode.NONE);
        dragMode = false;

        KeyboardPopup popup = new KeyboardPopup(this);
        popup.show();
        popup.setListener(new KeyboardPopup.HeightListener() {
            @Override
            public void onHeightChanged(int height) {
                    // Because the window is set to SOFT_INPUT_ADJUST_NOTHING, it does not resize
                    // for the keyboard, so the panel is moved up by the keyboard height. For
                    // example, a keyboard height of 800 gives a translation of -800, and 0 puts
                    // the panel back.
                    notePanel.setTranslationY(0-height);
            }
        });

    }

    /**
     * Removes the selected annotation from the view and drops the selection, so the closing panel
     * no longer refers to it.
     */
    private void deleteAnnotation() {

        deleteButton.setVisibility(View.INVISIBLE);
        drawingView.removeAnnotation(selectedRegion, selectedAnnotation);
        selectedAnnotation = null;
        selectedRegion = null;

        slideDown(notePanel);
    }

    private void closeWithoutSaving() {
        finish();
    }

    /**
     * Blanks the selected annotation's note at once, without waiting for Done.
     */
    private void clearNote() {
        selectedAnnotation.setNotes("");
        noteEdit.getText().clear();
    }

    /**
     * Drops the selection without copying the editor text, so the annotation keeps its previous
     * note.
     */
    private void cancelNoteEdit() {
        slideDown(notePanel);
        selectedRegion = null;
        selectedAnnotation = null;
        AppHelpers.hideKeyboard(this,noteEdit);
    }

    /**
     * saveNote runs first so that text still in the editor reaches the selected annotation before
     * the annotations are copied into the item.
     */
    private void saveAndFinish(){

        saveNote();

        imageObject.setAnnotations(drawingView.getAnnotations());

        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_IMAGE_OBJECT, imageObject);
        returnIntent.putExtra(EXTRA_IMAGE_INDEX,imageIndex);
        setResult(Activity.RESULT_OK,returnIntent);
        finish();

    }

    private void saveNote() {
        if(selectedAnnotation==null)
            return;

        // The note is stored only on the in-memory annotation; it leaves the activity only through
        // saveAndFinish.
        selectedAnnotation.setNotes(noteEdit.getText().toString());
        slideDown(notePanel);
        AppHelpers.hideKeyboard(this,noteEdit);
    }

    private void showNoteEditor(){

        noteEdit.requestFocus();
        AppHelpers.toggleKeyboard(this);
    }

    @Override
    public void onClick(View view){
        switch(view.getId()){
            case R.id.ivCancelActImageTraverser:
                closeWithoutSaving();
                break;

            case R.id.ivDoneActImageTraverser:
                saveAndFinish();
                break;

            case R.id.ivDeleteActImageTraverser:
                deleteAnnotation();
                break;

            case R.id.ivClearNoteActImageTraverser:
                clearNote();
                break;

            case R.id.ivHideActImageTraverser:
                cancelNoteEdit();
                break;

            case R.id.ivDoneNoteActImageTraverser:
                saveNote();
                break;


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_traverser);

        Window window = getWindow();
        // The keyboard overlays the layout instead of resizing it; the note panel is lifted by the
        // KeyboardPopup listener set in bindViews.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        bindViews();
    }

    public void slideDown(View view){
        view.setVisibility(View.INVISIBLE);
    }

    public void slideUp(View view){
        view.setVisibility(View.VISIBLE);
    }
}
