/*
 * Fluent builder that opens the image picker screen for either one image or several, and static
 * helpers that read the chosen paths back out of the result Intent. The activity and fragment are
 * held through weak references, so a builder that is kept around does not hold them in memory.
 * forResult starts the picker from the fragment when there is one, so the result reaches that
 * fragment, and from the activity otherwise.
 */
package com.velririo.common.imagepicker;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.velririo.common.imagepicker.ui.PickerGridFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    private final WeakReference<Activity> mContextRef;
    private final WeakReference<Fragment> mFragmentRef;
    private boolean singleChoiceMode = false;
    private ArrayList<String> pickedImagePathList = new ArrayList<>();

    private ImagePicker(Activity activity, Fragment fragment) {
        mContextRef = new WeakReference<>(activity);
        mFragmentRef = new WeakReference<>(fragment);
    }

    private ImagePicker(Activity activity) {
        this(activity, null);
    }

    private ImagePicker(Fragment fragment) {
        // The fragment's activity is captured at this point; if the fragment is not yet attached,
        // this is null and forResult later does nothing.
        this(fragment.getActivity(), fragment);
    }

    public static ImagePicker from(Activity activity) {
        return new ImagePicker(activity);
    }

    public static ImagePicker from(Fragment fragment) {
        return new ImagePicker(fragment);
    }

    public ImagePicker singleChoice() {
        singleChoiceMode = true;
        return this;
    }

    public ImagePicker multipleChoices() {
        singleChoiceMode = false;
        return this;
    }

    public ImagePicker pickedImagePath(ArrayList<String> pickedImagePathList) {
        // Keeps the caller's list itself; it is passed to the picker only in multiple-choice mode.
        this.pickedImagePathList = pickedImagePathList;
        return this;
    }

    public static String getPickedImagePath(Intent data) {
        return data.getStringExtra("key_single_path");
    }

    public static List<String> getPickedMultipleImagesPath(Intent data) {
        return data.getStringArrayListExtra("key_path_list");
    }

    public void forResult(int requestCode) {
        Activity activity = mContextRef.get();
        // Returns quietly once the activity has been collected or was never set.
        if (activity == null) {
            return;
        }

        Intent intent = singleChoiceMode
                ? PickerGridFragment.getLaunchIntent(activity, true)
                : PickerGridFragment.getLaunchIntent(activity, pickedImagePathList);

        Fragment fragment = mFragmentRef.get();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

}
