/*
 * Lets a player submit a carrom match result: a name, a room id and a screenshot picked from the
 * gallery. The arguments supply the match id and prefill the room id. Tapping the preview opens
 * the picker, and onActivityResult stores the image URI that uploadToServer requires. The upload
 * is a multipart POST with text fields from getParams and the screenshot from getByteData, which
 * downscales and re-encodes the image as JPEG, while a progress dialog tracks the bytes sent. The
 * submit button is disabled while a request is in flight and stays disabled once the server
 * accepts the result or reports an earlier submission.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CarromUploadResultFragment extends Fragment {

    EditText edtCarromName, edtRoomId;
    ImageView imgPreview;
    Button btnSubmit;

    String matchId;

    private static final int PICK_IMAGE = 2001;
    /**
     * Null until a picture is picked; uploadToServer refuses to run while it is null.
     */
    Uri selectedImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_carrom_upload_result, container, false);

        edtCarromName = view.findViewById(R.id.edtCarromName);
        edtRoomId = view.findViewById(R.id.edtRoomId2);
        imgPreview = view.findViewById(R.id.imgPreview2);
        btnSubmit = view.findViewById(R.id.btnSubmit2);

        if (getArguments() != null) {
            matchId = getArguments().getString("match_id");
            edtRoomId.setText(getArguments().getString("room_id"));
        }

        imgPreview.setOnClickListener(v -> openGallery());

        btnSubmit.setOnClickListener(v -> uploadToServer());

        return view;
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Any image type is accepted, because the bytes are decoded and re-encoded as JPEG before
        // upload.
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or a result for another request code leaves the earlier selection in
        // place.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            selectedImage = data.getData();
            imgPreview.setImageURI(selectedImage);
            imgPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    private void uploadToServer() {

        if (!isAdded()) return;

        if (selectedImage == null) {
            Toast.makeText(requireContext(), "Select Screenshot", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled before the dialog opens so a second tap cannot queue a duplicate upload.
        btnSubmit.setEnabled(false);

        ProgressDialog progressDialog = new ProgressDialog(requireContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Uploading...");
        // Not cancelable, so only the response or error callback closes the dialog.
        progressDialog.setCancelable(false);
        // Matches the 0-100 percentages the progress callback below reports.
        progressDialog.setMax(100);
        progressDialog.show();

        String url = "https://games-backend.example/carrom_upload_result.php";

        ProgressMultipartRequest request = new ProgressMultipartRequest(
                Request.Method.POST,
                url,
                response -> {
                    if (!isAdded()) return;

                    progressDialog.dismiss();
                    btnSubmit.setEnabled(true);

                    try {
                        String result = new String(response.data);
                        JSONObject obj = new JSONObject(result);

                        if (obj.has("error")) {
                            String err = obj.getString("error");

                            // Compared ignoring case. This reply locks the button with a label,
                            // while other errors leave it enabled so the user can try again.
                            if (err.equalsIgnoreCase("Already Submitted")) {
                                Toast.makeText(requireContext(), "Already Submitted", Toast.LENGTH_LONG).show();
                                btnSubmit.setEnabled(false);
                                btnSubmit.setText("Already Submitted");
                            } else {
                                Toast.makeText(requireContext(), err, Toast.LENGTH_SHORT).show();
                            }

                        } else if (obj.has("success")) {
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
                    if (!isAdded()) return;
                    btnSubmit.setEnabled(true);
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    // Re-enables the button so the user can submit again by hand; this callback
                    // sends nothing itself.
                    Toast.makeText(requireContext(), "Retrying...", Toast.LENGTH_SHORT).show();
                },
                (transferred, total) -> {
                    // Whole percent of bytes sent: 512000 of 2048000 gives 51200000 / 2048000 =
                    // 25. The 100L keeps the multiplication in long arithmetic so large byte
                    // counts do not overflow an int.
                    int percent = (int) ((transferred * 100L) / total);
                    progressDialog.setProgress(percent);
                }
        ) {

            @Override
            protected Map<String, String> getParams() {

                SharedPreferences pref =
                        requireContext().getSharedPreferences("user", Context.MODE_PRIVATE);

                Map<String, String> map = new HashMap<>();
                map.put("match_id", matchId);
                // Empty strings are sent when the preferences hold no id or username.
                map.put("user_id", pref.getString("id", ""));
                map.put("username", pref.getString("username", ""));
                map.put("carrom_name", edtCarromName.getText().toString());
                map.put("room_id", edtRoomId.getText().toString());
                return map;
            }

            @Override
            protected Map<String, DataPart> getByteData() {

                Map<String, DataPart> params = new HashMap<>();

                try (InputStream inputStream =
                             requireContext().getContentResolver().openInputStream(selectedImage)) {

                    byte[] data = getCompressedBytes(inputStream);

                    // Sent under the part name "screenshot" with a .jpg file name, which matches
                    // the JPEG encoding in getCompressedBytes.
                    params.put("screenshot",
                            new DataPart("image.jpg", data));

                } catch (Exception e) {
                    e.printStackTrace();
                    // The result is not sent without its screenshot: the request fails instead.
                    throw new IllegalStateException("Screenshot not readable", e);
                }

                return params;
            }
        };

        // Timeout of 30 seconds with up to 2 retries. On each retry Volley adds the multiplier
        // times the current timeout, so 1.0 doubles it to 60 and then to 120 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 1.0f));

        AppRequestQueue.get(requireContext()).add(request);
    }

    private byte[] getCompressedBytes(InputStream is) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(is);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int maxWidth = 1080;

        // Only wider images shrink, and the aspect ratio is kept: 2160 x 3840 gives a ratio of 0.5
        // and becomes 1080 x 1920. An image 1080 wide or narrower keeps its size.
        if (width > maxWidth) {
            float ratio = (float) maxWidth / width;
            int newHeight = (int) (height * ratio);
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, newHeight, true);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Always JPEG at quality 70, whatever the source format was.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        return baos.toByteArray();
    }
}
