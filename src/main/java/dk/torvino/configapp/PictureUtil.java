/*
 * Manages photos in the app's external pictures directory, addressing each one by file name alone.
 * dispatchTakePictureIntent creates an empty, uniquely named JPEG there, asks a camera app to
 * write into it and returns that name. scaleAndEncodeToBase64 later reads the file back, turns it
 * upright by its EXIF tag, resizes it so the shorter side is 768 pixels and returns it as Base64
 * JPEG text. The reverse path decodes Base64 into a Bitmap and writes it under a given name, while
 * rename, delete and exists helpers work on the same directory.
 */
package dk.torvino.configapp;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureUtil {
    private final static int PICTURE_SCALE_BASE = 768; // In pixels. Controls the scaling smallest dimension of a picture taken with the application.
    private final static int JPEG_COMPRESS_QUALITY = 80; // Controls the quality of the jpeg compression of taken pictures.

    /**
     * Every other helper here resolves picture names against this directory.
     */
    public static File getPictureStorageDir(Context context)
    {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    public static Boolean pictureFileExists(String pictureName, Context context)
    {
        File imgFile = new File(getPictureStorageDir(context), pictureName);

        if (imgFile.exists())
        {
            return true;
        }
        return false;
    }

    private static File createImageFile(Context context) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getPictureStorageDir(context);
        // createTempFile puts random characters between prefix and suffix, so two photos taken in
        // the same second still get distinct names; the file is created empty on disk.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    /**
     * Passed to the fragment's startActivityForResult, so the result is delivered to that
     * fragment.
     */
    public static final int REQUEST_TAKE_PHOTO = 1;

    /**
     * Returns the new file's name, not its path, which the caller must keep to find the photo
     * later; returns null when no camera app can handle the intent or the file could not be
     * created.
     */
    public static String dispatchTakePictureIntent(Fragment fragment)
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile(fragment.getActivity());
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera app writes the full-size photo to this file URI instead of returning
                // it in the result intent.
                Uri photoURI = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                fragment.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);

                return photoFile.getName();
            }
        }

        return null;
    }



    /**
     * Returns "" for a missing file or one that is not a decodable image. Rotation from EXIF is applied once and written back to the
     * stored file, which drops the EXIF orientation, so later calls find 0 degrees and skip
     * rotating.
     */
    public static String scaleAndEncodeToBase64(String pictureName, Context context)
    {
        File imgFile = new File(getPictureStorageDir(context), pictureName);
        String encoded = "";

        if(!imgFile.exists())
            return encoded;

        // decodeFile returns null for an unreadable image, such as an empty file the camera did not write.
        Bitmap image = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        if(image == null)
            return encoded;
        int degrees = getRotationDegrees(imgFile.getAbsolutePath());

        if(degrees != 0)
        {
            Matrix matrix = new Matrix();
            // Positive degrees turn clockwise, so an EXIF ROTATE_90 tag turns a 4000x3000 bitmap
            // into a 3000x4000 one before scaling.
            matrix.preRotate(degrees);
            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);

            // save picture
            PictureUtil.savePicture(context,pictureName,image);
        }

        // Scaling happens after the rotated full-size copy is saved, so the stored file keeps full
        // resolution and only the returned text is reduced.
        image = scaleImage(image, PICTURE_SCALE_BASE);
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG,JPEG_COMPRESS_QUALITY, byteArrayOS);
        // Base64.DEFAULT breaks the text into lines; decodeBase64 uses the same flag and accepts
        // those breaks.
        encoded = Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);

        return encoded;
    }

    /**
     * Returns null when the bytes are not an image BitmapFactory can decode; Base64.decode throws
     * IllegalArgumentException on malformed text.
     */
    public static Bitmap decodeBase64(String encodedPicture)
    {
        byte[] imageAsBytes = Base64.decode(encodedPicture, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }


    public static Boolean renamePicture(String oldName, String newName, Context context)
    {
        File imgFile = new File(getPictureStorageDir(context), oldName);

        if(!imgFile.exists())
            return false;

        // The new name stays in the same directory, and renameTo's result is returned as is, so a
        // failed move gives false.
        File newFile = new File(imgFile.getParent(), newName);
        return imgFile.renameTo(newFile);
    }

    /**
     * Replaces any file of that name with the decoded picture, re-encoded as JPEG at quality 100;
     * returns false when the file cannot be opened or written.
     */
    public static Boolean savePicture(Context context, String name, String data)
    {
        File file = new File(PictureUtil.getPictureStorageDir(context), name);

        if(file.exists())
            file.delete();

        try {
            FileOutputStream out = new FileOutputStream(file);
            Bitmap bitmap = PictureUtil.decodeBase64(data);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (IOException e) {
            return false;
        }

        return true;
    }
    /**
     * Same as the Base64 overload but takes a Bitmap directly; scaleAndEncodeToBase64 uses it to
     * overwrite a photo with its rotated copy.
     */
    public static Boolean savePicture(Context context, String name, Bitmap bitmap)
    {
        File file = new File(PictureUtil.getPictureStorageDir(context), name);

        if(file.exists())
            file.delete();

        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (IOException e) {
            return false;
        }

        return true;
    }


    /**
     * Returns false both for a missing file and for a delete that fails.
     */
    public static Boolean deletePicture(Context context, String name)
    {
        // Delete picture file
        File file = new File(PictureUtil.getPictureStorageDir(context), name);
        if(file.exists()) {
            return file.delete();
        }
        else {
            return false;
        }
    }

    /**
     * Resizes so the shorter side equals scaleBase, keeping the aspect ratio and enlarging smaller
     * images too, with filtering off. For 4000x3000 the ratio is 1.333, so the height becomes 768
     * and the width round(768*1.333)=1024; for 3000x4000 the ratio 0.75 takes the first branch,
     * giving width 768 and height 1024. A square image takes the second branch and gets scaleBase
     * on both sides.
     */
    public static Bitmap scaleImage(Bitmap bitmap, int scaleBase)
    {
        float aspectRatio = bitmap.getWidth() /
                (float) bitmap.getHeight();

        if(aspectRatio < 1)
        {
            int heigth = Math.round(scaleBase/aspectRatio);
            return Bitmap.createScaledBitmap(bitmap,scaleBase,heigth,false);
        }
        else
        {
            int width= Math.round(scaleBase*aspectRatio);
            return Bitmap.createScaledBitmap(bitmap,width,scaleBase,false);
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees; an unreadable file, a missing tag (read
     * as ORIENTATION_NORMAL) and mirrored orientations all give 0.
     */
    public static int getRotationDegrees(String path)
    {
        ExifInterface ei;
        try {
            ei = new ExifInterface(path);
        } catch (IOException e) {
            return 0;
        }

        switch (ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
