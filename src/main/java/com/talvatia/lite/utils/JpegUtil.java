/*
 * Reads and rewrites the EXIF image description of a JPEG file on disk. setFile reads the metadata
 * once and caches it, and both getDescription and edit work from that cached copy. Because edit
 * never refreshes the cache, getDescription keeps returning the old value until setFile is called
 * again. edit re-encodes the image into a temporary JPEG and writes it with the updated EXIF set
 * into a new file under the root directory. It then deletes the original and renames the new file
 * into its place.
 */
package com.talvatia.lite.utils;

import android.graphics.Bitmap;

import com.talvatia.lite.ui.Define;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.constants.TiffFieldTypeConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

public class JpegUtil{
    private File image;
    private IImageMetadata metadata;
    public JpegImageMetadata getJpegImageMetadata(){
        // The cached metadata is cast, so this returns null when the read failed and throws
        // ClassCastException if Sanselan returned metadata of another format.
        return (JpegImageMetadata) getMetadata();
    }
    private IImageMetadata getMetadata() {
        return metadata;
    }
    public JpegUtil(File file) {
        setFile(file);
    }
    
    public void setFile(File file){
        if(file == null)
            throw new NullPointerException("set file coud not be null");
        image = file;
        try {
            // If reading fails, the exception is printed and metadata keeps its previous value,
            // which is null for a new instance.
            metadata = Sanselan.getMetadata(file);
        } catch (ImageReadException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public File getImage(){
        return this.image;
    }
    public File getFile(){
        return this.getImage();
    }
    public void edit(String desc) {
        // A space is appended before storing; the field's declared length is the byte count of
        // this padded string in the default charset.
        String updateDescription = desc + " ";
        
        TiffImageMetadata exif = null;
        TiffOutputSet outputSet = null;
        
        if (getJpegImageMetadata() != null)
            exif = getJpegImageMetadata().getExif();
        if (null != exif) {
            try {
                outputSet = exif.getOutputSet();
            } catch (ImageWriteException e) {
                e.printStackTrace();
            }
        }

        // Used when the file had no EXIF data or copying it failed, so a description can still be
        // written.
        if (null == outputSet) {
            outputSet = new TiffOutputSet();
        }
        
        try {            
            // The old description is removed first so the set never holds two description fields.
            if (outputSet.findField(TiffConstants.EXIF_TAG_IMAGE_DESCRIPTION) != null) {
                outputSet.removeField(TiffConstants.EXIF_TAG_IMAGE_DESCRIPTION);
            }
            
            final TiffOutputField newimageDescriptionField = new TiffOutputField(
                    TiffConstants.EXIF_TAG_IMAGE_DESCRIPTION.tag,
                    TiffConstants.EXIF_TAG_IMAGE_DESCRIPTION,
                    TiffFieldTypeConstants.FIELD_TYPE_ASCII,
                    updateDescription.getBytes().length,
                    updateDescription.getBytes());
            
            outputSet.getOrCreateRootDirectory().add(newimageDescriptionField);
        } catch (ImageWriteException e) {
            e.printStackTrace();
        }
        
        FileOutputStream bos = null;
        File dst = null;
        
        try {
            // The current time in milliseconds makes each edit's output name distinct.
            dst = new File(Define.ROOT_DIR(), "aram" + System.currentTimeMillis() + ".jpeg");
            dst.createNewFile();
            bos = new FileOutputStream(dst);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        Log.v("WRITE", "bos : " + null + ", exist : " + dst.exists() + ", this.getImage().exist : " + this.getImage().exists() + ", size : " + this.getImage().length());
        
        try {
        	String temp_name = "aram_temp";
            String extension = ".jpg";
            String temp_path = new File(Define.TEMP_DIR(), temp_name + extension).getPath();
        	// The decoded bitmap is recompressed at quality 100 into a temporary file, and
        	// ExifRewriter then copies that image with outputSet into bos.
        	Bitmap bitImage = Utils.decodeFile(this.getImage().toString());
        	FileOutputStream fOut = new FileOutputStream(temp_path);
			
        	bitImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
			
			File filetemp = new File(temp_path);
            new ExifRewriter().updateExifMetadataLossless(filetemp, bos, outputSet);
            
            filetemp.delete();
            bitImage.recycle();
        } catch (Exception e) {
            Log.e("WRITE" , e.toString(), e);
            e.printStackTrace();
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignored) {
                }
            }
            // On any failure the partial destination is removed and the original image is left
            // untouched.
            dst.delete();
            return;
        }
        
        if (bos != null) {
            try {
                bos.flush();
                bos.close();
            } catch (IOException e) {
                Log.e("WRITE" , e.toString(), e);
                dst.delete();
                return;
            }
        }
        
        // The original is deleted only after bos has closed cleanly; if the rename then fails,
        // that is only logged and the edited copy keeps its timestamped name.
        this.getImage().delete();
        
        boolean result = dst.renameTo(this.getImage());
        
        Log.v("WRITE", "rename : " + result + ", dst.size : " + dst.length());
    }
    
    public String getDescription() {
        JpegImageMetadata metadata = getJpegImageMetadata();
        if (null != metadata) {
            TiffField imageDescriptionField = metadata
                    .findEXIFValue(TiffConstants.EXIF_TAG_IMAGE_DESCRIPTION);
            if (null != imageDescriptionField) {
            	String desc = imageDescriptionField.getValueDescription();
            	
            	// The first and last characters of the value description are dropped, so a
            	// five-character value "abcde" yields "bcd"; null or shorter values give "".
            	if(desc != null && desc.length() >= 2){
            		desc = desc.substring(1, desc.length()-1);
            	}
            	else{
            		desc = "";
            	}
            	
                return desc;
            }
        }
        return "";
    }

}
