/*
 * Lets a form user attach several images to a picture widget from the camera or gallery, shows
 * them in a swipeable pager, lets them annotate or remove images, and stores the set as a JSON
 * array string. bindWidget creates the pager adapter over imageList, loads any stored JSON value
 * through setUpViews and asks for camera permission, so findViews must already have filled the
 * view fields it uses. Camera and gallery requests run through an ImageSource kept in
 * activeRequest. Its result arrives in onActivityResult and comes back through onImageReady,
 * onCancelled or onRetake. imageList is the shared state that the adapter, the count text,
 * saveValue and the saved instance state all read.
 */
package com.cysavex.Widgets.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cysavex.Acts.ActImageAnnotate;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.adapters.CapturedImagePagerAdapter;
import app.base.DeleteListener;
import app.files.WidgetMarker;
import app.form.widget.MediaItem;
import app.form.widget.PictureWidget;
import app.form.widget.TextSizeUtils;
import app.imagesource.ImageSource;
import app.imagesource.PickerConfig;
import app.imagesource.PickerListener;
import app.permission.snackbar.CameraPermissionRequester;
import app.form.state.WidgetPosition;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CaptureImageFragment extends WidgetFragment<PictureWidget> implements View.OnClickListener,PickerListener,
        WidgetMarker {

    private ImageButton captureButton;
    private ImageButton galleryButton;
    private ImageButton removeButton;
    private ViewPager viewPager;
    private LinearLayout container;
    private CapturedImagePagerAdapter imageAdapter;
    /**
     * Holds every attached image in pager order. The adapter shares this list, saveValue
     * serializes it, and onSaveInstanceState stores it.
     */
    private ArrayList<MediaItem> imageList = new ArrayList<>();

    /**
     * Created on first use by showProgress and then reused. It is shown while an image source
     * handles a result and is closed by onImageReady or onCancelled.
     */
    private ProgressDialog progressDialog;

    private TextView pictureCountText;
    private TextView tapMessageText;

    /**
     * The image source for the request in progress. Each capture, gallery pick or retake replaces
     * it, and request code 1 results are forwarded to it.
     */
    ImageSource activeRequest;
    private CameraPermissionRequester cameraPermission;
    /**
     * Set when a capture or retake is blocked by missing camera permission, so that a later grant
     * under request 117 can start the capture.
     */
    private boolean captureAfterPermission;

    /**
     * Appends a newly delivered image, refreshes the pager, turns the page toward the end, shows
     * the remove button because the list now has at least one entry, and refreshes the count.
     */
    private void addImage(MediaItem image){

        imageList.add(image);
        imageAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(imageList.size());

        if(imageList.size() > 0) {
            if(removeButton.getVisibility() == View.GONE)
                removeButton.setVisibility(View.VISIBLE);
        }
        updateCountText();
    }
    /**
     * Without camera permission it only requests permission and remembers that a capture was
     * wanted. With permission it builds a config tagged "C" from the widget's position,
     * timestamp-watermark flag and default camera side, then launches it through this fragment so
     * the result reaches onActivityResult.
     */
    private void startCapture() {

        if(!cameraPermission.hasPermissions()){
            captureAfterPermission = true;
            cameraPermission.requestPermissions();
            return;
        }

        PickerConfig config = new PickerConfig(new WidgetPosition(widget.getOrder(), widget.getDisplayIndex(), widget),
                widget.getIaa(), "C");
        config.setWatermark(widget.getAddTimeStamp());
        config.setCameraSide(widget.getDefaultCamera());

        PickerConfig.Factory factory = new PickerConfig.Factory(config);
        activeRequest = factory.create();
        activeRequest.startForFragment(this);
    }

    /**
     * Parses the stored value as a JSON array of image objects; for example, a value holding two
     * objects gives two pager pages. If the value cannot be parsed, the error is printed and only
     * the entries added before the failure stay. In ACTION_MODIFY the capture button is shown, the
     * gallery button is shown only when browsing is allowed, and both are wired to onClick. Any
     * other action hides both buttons.
     */
    private void setUpViews(){
        //if modify,inflate view else display
        removeButton.setOnClickListener(this);
        if(widget.getValue()!=null && widget.getValue().length()>0){
            tapMessageText.setVisibility(View.GONE);
            try {
                JSONArray imageArray = new JSONArray(widget.getValue().toString());
                for(int x =0;x<imageArray.length();x++) {
                    MediaItem imageObject = new MediaItem(imageArray.getJSONObject(x));
                    imageList.add(imageObject);
                }

                // The remove button appears only when there are pending changes and at least one
                // stored image.
                if(hasPendingChanges() && imageArray.length()>0)
                    removeButton.setVisibility(View.VISIBLE);
                else removeButton.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            imageAdapter.notifyDataSetChanged();
        }else {
            tapMessageText.setVisibility(View.VISIBLE);
            tapMessageText.setText(getResources().getString(R.string.WidgetCaptureImageFragTapMessage));
        }

        if(action.equals("ACTION_MODIFY") ){
            captureButton.setVisibility(View.VISIBLE);
            if(!widget.getAllowBrowsing())
                galleryButton.setVisibility(View.GONE);
            else galleryButton.setVisibility(View.VISIBLE);

            galleryButton.setOnClickListener(this);
            captureButton.setOnClickListener(this);
            container.setOnClickListener(this);


        }else{
            captureButton.setVisibility(View.GONE);
            galleryButton.setVisibility(View.GONE);
        }

        // The adapter callback opens the annotation screen for the tapped page, but only when the
        // widget's annotation flag is "1". In ACTION_DISPLAY the intent carries the
        // show-annotations action. The edited image and its index come back under request 1081.
        imageAdapter.setListener(new DeleteListener() {
            @Override
            public void onDeleted(int index) {
                if(widget.getAnnotation().equals("1")){
                    Intent intent = new Intent(context, ActImageAnnotate.class);
                    if("ACTION_DISPLAY".equals(action)){
                        intent.setAction("com.cysavex.actions.SHOW_ANNOTATIONS");
                    }
                    intent.putExtra(ActImageAnnotate.EXTRA_IMAGE_OBJECT, (Serializable) imageList.get(index));
                    intent.putExtra(ActImageAnnotate.EXTRA_IMAGE_INDEX, index);
                    intent.putExtra(ActImageAnnotate.EXTRA_ALLOW_INCLUDE_NOTE, widget.getCaption());
                    startActivityForResult(intent, 1081);
                }
            }
        });
        updateCountText();
    }

    /**
     * After the user confirms, removes the image on the pager's current page. If that empties the
     * list, showEmptyState saves the empty value and shows the prompt again. Cancel leaves
     * everything unchanged.
     */
    private void confirmRemove(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(imageList.size()>0){
                    // Removes by index, so the entry that goes is the page currently on screen.
                    imageList.remove(viewPager.getCurrentItem());
                    imageAdapter.notifyDataSetChanged();
                    updateCountText();
                    if(imageList.size() == 0)
                        showEmptyState();
                }else showEmptyState();

            }
        });
        builder.setNegativeButton("Cancel",null);
        builder.setTitle(Cysavex.getContext().getString(R.string.title_alert));
        builder.setMessage("Are you sure you want to remove this image?");
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same launch path as startCapture, but the config is tagged "B" and has no watermark,
     * camera-side setting or permission check.
     */
    private void pickFromGallery(){
        PickerConfig config = new PickerConfig(new WidgetPosition(widget.getOrder(), widget.getDisplayIndex(), widget),
                widget.getIaa(), "B");
        PickerConfig.Factory factory = new PickerConfig.Factory(config);
        activeRequest = factory.create();
        activeRequest.startForFragment(this);
    }

    @Override
    public void onImageReady(MediaItem image,PickerConfig config) {
        addImage(image);
        hideProgress();
    }

    @Override
    public void onCancelled(PickerConfig config) {
        hideProgress();
    }

    public void hideProgress() {
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
    /**
     * Reuses one dialog and only calls show when it is not already visible, so repeated results
     * never stack dialogs.
     */
    public void showProgress() {
        if(progressDialog ==null)
            progressDialog = new ProgressDialog(getActivity());

        progressDialog.setMessage(getString(R.string.msg_activity_result_loading));
        if(!progressDialog.isShowing())
            progressDialog.show();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState !=null){
            // Restores images saved by onSaveInstanceState under "images"; nothing is saved when the
            // list is empty.
            ArrayList<MediaItem> list = (ArrayList<MediaItem>) savedInstanceState.getSerializable("images");
            if(list!=null && list.size()>0) {
                imageList.addAll(list);
                imageAdapter.notifyDataSetChanged();
            }
        }

    }
    /**
     * Saves first, which writes an empty string to the form because the list is empty, and then
     * restores the empty-state views.
     */
    public void showEmptyState(){
        saveValue();
        removeButton.setVisibility(View.GONE);
        tapMessageText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1){ //id handled by image source
            // activeRequest is not kept when the fragment is recreated, so the result cannot be read.
            if(activeRequest == null)
                return;
            showProgress();
            if(resultCode == Activity.RESULT_OK)
                tapMessageText.setVisibility(View.GONE);

            // activeRequest is only set in startCapture, pickFromGallery and onRetake.
            activeRequest.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Results other than request 1 only matter when they are RESULT_OK; request 1081 is the
        // annotation screen.
        if(resultCode == Activity.RESULT_OK){
            tapMessageText.setVisibility(View.GONE);
            if(requestCode == 1081)
            {
                MediaItem annotatedImage = (MediaItem) data.getSerializableExtra(ActImageAnnotate.EXTRA_IMAGE_OBJECT);
                int atPosition = data.getIntExtra(ActImageAnnotate.EXTRA_IMAGE_INDEX, -1);

                // An index of -1 means the extra was missing, and then the list is left as it is.
                // Otherwise the edited image takes the old one's place; for example, index 2
                // removes item 2 and inserts the new item at 2, so the order is kept.
                if(atPosition != -1)
                {
                    imageList.remove(atPosition);
                    imageList.add(atPosition,annotatedImage);
                }

                imageAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * With zero images a dedicated string is used. Otherwise the plural resource is chosen and
     * formatted with the count; for example, 3 images passes 3 both as the quantity and as the
     * format argument.
     */
    public void updateCountText(){
        String countText;
        if(imageList.size() == 0)// no picture taken
            countText = context.getString(R.string.no_picture_taken_text);
        else countText = context.getResources().getQuantityString(R.plurals.number_of_pictures_taken,
                imageList.size(), imageList.size());
        pictureCountText.setText(countText);
    }



    @Override
    public void onRetake(PickerConfig config) {
        if(!cameraPermission.hasPermissions()){
            captureAfterPermission = true;
            cameraPermission.requestPermissions();
            return;
        }

        activeRequest = new PickerConfig.Factory(config).create();
        activeRequest.startForFragment(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only 117, the code given to CameraPermissionRequester in bindWidget, is handled here. If
        // a capture is pending and permission is now held, a fresh capture starts. The flag is
        // then cleared on every 117 result, granted or not.
        if(requestCode == 117 && captureAfterPermission && cameraPermission.hasPermissions()){
            startCapture();
        }
        if(requestCode == 117)
            captureAfterPermission = false;


    }

    @Override
    public void onClick(View buttonView) {
        int buttonId = buttonView.getId();
        // Dispatches on the view id. The container is also registered as a listener but matches
        // none of these ids.
        if(buttonId == R.id.btnCaptureImageWidgetCaptureImageFrag)
            startCapture();
        else if(buttonId == R.id.btnRemoveWidgetCaptureImageFrag)
            confirmRemove();
        else if(buttonId == R.id.btnSelectImageFromGallery){
            pickFromGallery();
        }
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {

        if(imageList.size() > 0)
            outState.putSerializable("images", imageList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void bindWidget() {
        super.bindWidget();

        // The adapter is created here, before setUpViews, because setUpViews fills the list and
        // then notifies the adapter.
        TextSizeUtils.applyHintSize(tapMessageText, widget);

        // The adapter holds the same list object, so every change to imageList must be followed by
        // notifyDataSetChanged() before the pager sees it.
        imageAdapter = new CapturedImagePagerAdapter(context, imageList, this);
        viewPager.setAdapter(imageAdapter);

        setUpViews();

        // Permission is requested as soon as the widget binds. captureAfterPermission is not set
        // here, so a grant from this request does not start a capture.
        cameraPermission = new CameraPermissionRequester(getActivity(), promptText, 117);
        cameraPermission.requestPermissions();

    }

    @Override
    public void saveValue() {
        // Dismisses the permission snackbars on every save. An empty list writes an empty string;
        // otherwise each image's toJson becomes one array element in list order, which is the
        // shape setUpViews parses back.
        super.saveValue();
        cameraPermission.dismissSnackbars();
        if(imageList.size() == 0){
            formHost.applyWidgetValue("",widgetIndex);//no picture taken
            return;
        }

        JSONArray imageJsonList = new JSONArray();
        for(int x = 0;x<imageList.size(); x++)
        {
            imageJsonList.put(imageList.get(x).toJson());
        }

        formHost.applyWidgetValue(imageJsonList.toString(), widgetIndex);
        // Validation is enabled only after a non-empty save; the empty branch returns before
        // reaching this call.
        enableValidation();
    }

    @Override
    protected void initAdapters() {

    }

    @Override
    protected void findViews() {
        View rootView = getView();
        // Before the view exists every view field stays unset, and later binding would fail on
        // them.
        if(rootView ==null)
            return;
        tapMessageText = (TextView)rootView.findViewById(R.id.tvPromptMainWidgetCaptureImageFrag);
        captureButton =(ImageButton)rootView.findViewById(R.id.btnCaptureImageWidgetCaptureImageFrag);
        galleryButton = (ImageButton)rootView.findViewById(R.id.btnSelectImageFromGallery);
        removeButton = (ImageButton)rootView.findViewById(R.id.btnRemoveWidgetCaptureImageFrag);
        viewPager = (ViewPager) rootView.findViewById(R.id.vpWidgetCaptureImageFrag);
        container = (LinearLayout)rootView.findViewById(R.id.captureImageContainer);

        pictureCountText = (TextView)rootView.findViewById(R.id.pictureTakenCount);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_capture_image;
    }

    @Override
    protected void setListeners() {

    }
}
