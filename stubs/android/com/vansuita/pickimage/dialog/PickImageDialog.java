// Stand-in for the image picker library the app imports (not served by any registry here): called members only.
package com.vansuita.pickimage.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Opens the system's image picker and hands the picked image, copied to a file in the cache
 * folder, to the listener.
 */
public class PickImageDialog extends Fragment {
    private static final int PICK = 1;
    private IPickResult listener;

    /**
     * The setup argument is ignored and no dialog is shown; the system image picker opens at once.
     * The library instead shows a dialog, built from the PickSetup's options, that offers camera
     * or gallery.
     */
    public static PickImageDialog build(PickSetup setup) {
        return new PickImageDialog();
    }

    public PickImageDialog setOnPickResult(IPickResult listener) {
        this.listener = listener;
        return this;
    }

    public PickImageDialog show(FragmentManager manager) {
        manager.beginTransaction().add(this, "pick_image").commit();
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            File file = new File(getActivity().getCacheDir(), "picked_image");
            try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData())) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                listener.onPickResult(new PickResult(file.getPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        getFragmentManager().beginTransaction().remove(this).commit();
    }
}
