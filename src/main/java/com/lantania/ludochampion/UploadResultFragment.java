/*
 * Lets the player attach a screenshot of a finished match and post it to the server as a multipart
 * request, together with the match and room identifiers. onCreateView reads match_id and room_id
 * from the fragment arguments. Tapping the preview opens the gallery, and onActivityResult stores
 * the picked image Uri that uploadToServer needs. uploadToServer builds a
 * ProgressMultipartRequest: getParams supplies the text fields from the form and the "user"
 * preferences, and getByteData reads the image through getCompressedBytes. The server reply
 * decides whether the button stays locked, is re-enabled, or the fragment is popped off the back
 * stack.
 */
package com.lantania.ludochampion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadResultFragment extends Fragment {

    /**
     * Null until the gallery returns a picture. uploadToServer refuses to start without it, and a
     * cancelled pick leaves an earlier choice in place.
     */
    Uri selectedImage;
    ImageView imgPreview;
    EditText edtLudoName, edtRoomId;
    Button btnSubmit;
    /**
     * Set only from the fragment arguments. Without arguments it stays null and is still put into
     * the request parameters.
     */
    String matchId;
    ProgressDialog progressDialog;

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult, so results
     * for other requests are ignored.
     */
    private static final int PICK_IMAGE = 1001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload_result, container, false);

        edtLudoName = view.findViewById(R.id.edtLudoName);
        edtRoomId = view.findViewById(R.id.edtRoomId);
        imgPreview = view.findViewById(R.id.imgPreview);
        btnSubmit = view.findViewById(R.id.btnSubmit);

        if (getArguments() != null) {
            matchId = getArguments().getString("match_id");
            // The room id is prefilled but stays editable. getParams sends the field's text at
            // send time, not this argument.
            edtRoomId.setText(getArguments().getString("room_id"));
        }

        imgPreview.setOnClickListener(v -> openGallery());
        btnSubmit.setOnClickListener(v -> uploadToServer());

        return view;
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must pass. A cancelled pick returns a non-OK result and leaves
        // selectedImage as it was.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            selectedImage = data.getData();
            imgPreview.setImageURI(selectedImage);
            imgPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    private void uploadToServer() {
        // Stops when the fragment is detached, since requireContext below would throw.
        if (!isAdded()) return;

        if (selectedImage == null) {
            Toast.makeText(requireContext(), "Select Screenshot", Toast.LENGTH_SHORT).show();
            return;
        }

        // The button stays disabled while the upload runs, so a second tap cannot queue another
        // request. The reply listeners then set its final state.
        btnSubmit.setEnabled(false);

        ProgressDialog progressDialog = new ProgressDialog(requireContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Uploading...");
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.show();

        String url = "https://api.example/upload_result.php";


        ProgressMultipartRequest req = new ProgressMultipartRequest(
                Request.Method.POST,
                url,
                response -> {
                    if (!isAdded()) return;

                    progressDialog.dismiss();
                    btnSubmit.setEnabled(true);

                    // The reply is read as a JSON object, and an error key is checked before
                    // success. "Already Submitted" locks the button for good, and any other error
                    // leaves it re-enabled. Success locks it and pops this fragment. A reply with
                    // neither key only re-enables the button, and unparseable text lands in the
                    // catch.
                    try {
                        String res = new String(response.data);
                        JSONObject obj = new JSONObject(res);

                        if (obj.has("error")) {
                            String err = obj.getString("error");

                            if (err.equalsIgnoreCase("Already Submitted")) {
                                Toast.makeText(requireContext(), "Already Submitted", Toast.LENGTH_LONG).show();
                                btnSubmit.setEnabled(false);
                                btnSubmit.setText("Already Submitted");
                            } else {
                                Toast.makeText(requireContext(), err, Toast.LENGTH_SHORT).show();
                            }

                            return;
                        }

                        if (obj.has("success")) {
                            Toast.makeText(requireContext(), "Submitted for Review", Toast.LENGTH_SHORT).show();
                            btnSubmit.setEnabled(false);
                            btnSubmit.setText("Submitted");

                            requireActivity().getSupportFragmentManager().popBackStack();
                        }

                    } catch (Exception e) {
                        Toast.makeText(requireContext(), "Server Error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    // Re-enables the button so the player can submit again by hand. The dialog is
                    // dismissed only if it is still showing.
                    if (!isAdded()) return;
                    btnSubmit.setEnabled(true);
                    if (progressDialog.isShowing()) progressDialog.dismiss();

                    Toast.makeText(requireContext(), "Retrying...", Toast.LENGTH_SHORT).show();
                },
                (bytesUploaded, totalSize) -> {
                    // The 100L makes the product long, so large files cannot overflow int before
                    // the division. For example, 512000 of 2048000 bytes gives 51200000 / 2048000
                    // = 25 percent.
                    int percent = (int) ((bytesUploaded * 100L) / totalSize);
                    progressDialog.setProgress(percent); //  Progress Update
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // User id and name come from the "user" preferences, and a missing entry is sent
                // as an empty string.
                SharedPreferences sp = requireContext().getSharedPreferences("user", Context.MODE_PRIVATE);

                Map<String, String> p = new HashMap<>();
                p.put("match_id", matchId);
                p.put("user_id", sp.getString("id", ""));
                p.put("username", sp.getString("username", ""));
                p.put("ludo_name", edtLudoName.getText().toString());
                p.put("room_id", edtRoomId.getText().toString());

                return p;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> p = new HashMap<>();
                // try-with-resources closes the content stream even when decoding or compression
                // throws.
                try (InputStream inputStream =
                             requireContext().getContentResolver().openInputStream(selectedImage)) {

                    byte[] imgBytes = getCompressedBytes(inputStream);

                    // The part is always named image.jpg because getCompressedBytes re-encodes the
                    // picture as JPEG, whatever the source format.
                    p.put("screenshot", new DataPart("image.jpg", imgBytes));
                } catch (Exception e) {
                    e.printStackTrace();
                    // The result is not sent without its screenshot: the request fails instead.
                    throw new IllegalStateException("Screenshot not readable", e);
                }
                return p;
            }
        };

        //  Retry if slow network
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 1f));

        // The policy set just above allows two resends after the first attempt. With a multiplier
        // of 1 each timeout grows by its own size, so the waits are 30, 60 and 120 seconds.
        AppRequestQueue.get(requireContext()).add(req);
    }

    /**
     * Decodes the picked image and scales it down to at most 1080 pixels wide, keeping the aspect
     * ratio. It returns JPEG bytes at quality 70, and narrower images keep their size.
     */
    private byte[] getCompressedBytes(InputStream inputStream) throws IOException {
        Bitmap originalBitmap = BitmapFactory.decodeStream(inputStream);
        // Max width 1080 px (বেশিহলে image ছোট হবে)
        int maxWidth = 1080;
        int newHeight = originalBitmap.getHeight();
        int newWidth = originalBitmap.getWidth();
        if (newWidth > maxWidth) {
            // Example: a 2160 x 3840 screenshot gives ratio 0.5 and becomes 1080 x 1920. The int
            // cast drops any fractional pixel, so 1500 x 1001 gives 0.72 and a height of 720.
            float ratio = (float) maxWidth / newWidth;
            newHeight = (int) (newHeight * ratio);
            newWidth = maxWidth;
            originalBitmap = Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        originalBitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }


}
