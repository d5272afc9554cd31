/*
 * Holds a raster in either a short gray buffer or an int color buffer, row-major with mWidth
 * columns, chosen by mIsGray. Each create call allocates only one of the two buffers. Helpers
 * build, copy and crop these buffers, split and pack color channels, and adjust hue, saturation
 * and intensity in place. Others mirror the rows and write a Bitmap to a file.
 */
package com.lib.image;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Image {
	public int mWidth;
	public int mHeight;
	public int mArea;
	public boolean mIsGray;
	public int [] mpRGB;
	public short[] mpGray;

	public Image() {
		ResetImage();
	}

	public Image( int nWidth, int nHeight, boolean bGray )
	{
		ResetImage();
		CreateImage( nWidth, nHeight, bGray );
	}

	public Image( Image rImage )
	{
		ResetImage();
		CopyFrom( rImage );
	}

	/**
	 * Leaves an empty gray image with no buffers, and every constructor calls it before filling
	 * the fields.
	 */
	public void ResetImage()
	{
		mWidth = 0;
		mHeight = 0;
		mArea = mWidth * mHeight;
		mIsGray = true;
		mpRGB = null;
		mpGray = null;
	}

	public void CreateImage( int nWidth, int nHeight, boolean bGray )
	{
		mWidth = nWidth;
		mHeight = nHeight;
		mArea = mWidth * mHeight;
		mIsGray = bGray;

		// Only the buffer that matches mIsGray is allocated, and the other keeps its previous
		// value.
		if( mIsGray )	mpGray = new short[mArea];
		else		mpRGB = new int[mArea];
	}

	public void CreateMelaninImage()
	{
		mWidth = 9;
		mHeight = 1;
		mArea = mWidth * mHeight;
		mIsGray = false;

		if( mIsGray )	mpGray = new short[mArea];
		else		mpRGB = new int[mArea];

		mpRGB[0] = 0xFFDAD5D1;
		mpRGB[1] = 0xFFC1C2B4;
		mpRGB[2] = 0xFFBCB4A1;
		mpRGB[3] = 0xFFBCBC71;
		mpRGB[4] = 0xFFD5A088;
		mpRGB[5] = 0xFF9D6F59;
		mpRGB[6] = 0xFF795642;
		mpRGB[7] = 0xFF4E351E;
		mpRGB[8] = 0xFF38210B;
	}

	public void CreateHemoglobinImage()       
	{
		mWidth = 7;
		mHeight = 1;
		mArea = mWidth * mHeight;
		mIsGray = false;

		if( mIsGray )	mpGray = new short[mArea];
		else			mpRGB = new int[mArea];

		mpRGB[0] = 0xFFDAD5D1;
		mpRGB[1] = 0xFFBCB4A1;
		mpRGB[2] = 0xFFD5A088;
		mpRGB[3] = 0xFF99684A;
		mpRGB[4] = 0xFF8E7D8F;
		mpRGB[5] = 0xFFFB25AF;
		mpRGB[6] = 0xFFFF0000;
	}

	/**
	 * Takes the source's size and kind but leaves the new pixels zeroed instead of copying them.
	 */
	public void CreateFromImage( Image rImage )
	{
		mWidth = rImage.mWidth;
		mHeight = rImage.mHeight;
		mArea = mWidth * mHeight;
		mIsGray = rImage.mIsGray;

		if( mIsGray )	mpGray = new short[mArea];
		else		mpRGB = new int[mArea];
	}

	public void CopyFrom( Image rImage )
	{
		mWidth = rImage.mWidth;
		mHeight = rImage.mHeight;
		mArea = mWidth * mHeight;
		mIsGray = rImage.mIsGray;

		if( mIsGray )
		{
			mpGray = new short[mArea];
			System.arraycopy(rImage.mpGray, 0, mpGray, 0, rImage.mpGray.length);
		}
		else
		{
			mpRGB = new int[mArea];
			System.arraycopy(rImage.mpRGB, 0, mpRGB, 0, rImage.mpRGB.length);
		}
	}

	public Image GetCropImage( Rect rcCrop )
	{
		Rect rcAll = new Rect( 0, 0, mWidth, mHeight );
		// When the crop runs past the right or bottom edge, the method returns this image itself,
		// not a copy.
		if( rcCrop.bottom > mHeight || rcCrop.right > mWidth ||
		    rcCrop == rcAll )
		    return this;

		Image fImage = new Image();  // Form Image
		fImage.CreateImage( rcCrop.width(), rcCrop.height(), mIsGray );

		int nWidth = rcCrop.width();
		if( mIsGray )
		{
			for( int y=0; y<rcCrop.height(); y++ )
			{
				// Each row is one contiguous copy: for a 100-wide image and a crop at left 10, top
				// 5, row 0 starts at 5*100+10 = 510 and lands at index 0.
				System.arraycopy(mpGray, (y+rcCrop.top)*mWidth+rcCrop.left, fImage.mpGray, y*nWidth, nWidth);
			}
		}
		else
		{
			for( int y=0; y<rcCrop.height(); y++ )
			{
				System.arraycopy(mpRGB, (y+rcCrop.top)*mWidth+rcCrop.left, fImage.mpRGB, y*nWidth, nWidth);
			}
		}
		return fImage;
	}   

	public float MIN3( float a, float b, float c)
	{
		if(a<b)
		{
			if(a<c)
				return a;
			else
				return c;
		}
		else
		{
			if(b<c)
				return b;
			else
				return c;
		}
	}

	/**
	 * Channel extraction reads the 0xAARRGGBB layout and ignores alpha.
	 */
	static public int GetRValue(int c)
	{
		return ((c)>>16)&0x000000ff;
	}

	static public int GetGValue(int c)
	{
		return ((c)>>8)&0x000000ff;
	}

	static public int GetBValue(int c)
	{
		return  (c)&0x000000ff;
	}

	static public int GetRGBValue( int r, int g, int b)
	{	
		// Alpha is forced to 0xFF, so GetRGBValue(1,2,3) gives 0xFF010203. Inputs are expected in
		// 0..255 because larger values spill into the neighboring channel.
		return (r<<16) | 0xff000000 | (g<<8) | b;
	}

	/**
	 * Clamps to 0..255 and then truncates, so 12.7 becomes 12 and -3 becomes 0.
	 */
	public short MINMAX(double a)
	{
		if( a<0 )
			a=0;
		else if(a>255)
			a=255;

		return (short)(a);
	}

	/**
	 * Converts each pixel to hue in degrees and to saturation and intensity in 0..1. It scales
	 * each by 1 plus its adjustment over its range and converts back. For example, nHue 36
	 * multiplies hue by 1.1, and nIntensity -100 sets intensity to 0, which turns pixels black.
	 * Gray images and out-of-range arguments are left untouched.
	 */
	public void SetHSIFast( int nHue, int nSaturation, int nIntensity )
	{// 범위 : -360 ~ 360, -100 ~ 100
		if(mIsGray)
			return;

		if( nHue < -360 || nHue > 360 || nSaturation < -100 || nSaturation > 100 ||nIntensity < -100 || nIntensity > 100 )
			return;

		float r, g, b, h, s, i;

		for( int i2=0; i2<mArea; i2++)
		  {
			r = (float)(GetRValue(mpRGB[i2])/ 255.0);
			g = (float)(GetGValue(mpRGB[i2])/ 255.0);
			b = (float)(GetBValue(mpRGB[i2])/ 255.0);

		    // Equal channels have no defined hue, so hue and saturation are set to 0 and the zero
		    // denominator in the acos step is avoided.
		    if( r==g && g==b )
		    {
		      s = 0;
		      h = 0;
		      i = r;
		    }
		    else 
		    {
		      i = (float)( (r+g+b) / (float)(3.0) );
		      s = 1 - ((float)(3.0)/(r+g+b))*MIN3(r,g,b);

		      {
		        float a0 = (float)( ((double)r-(double)g*0.5-(double)b*0.5) / Math.sqrt((r-g)*(r-g)+(r-b)*(g-b)) );
		        // Clamping keeps acos within -1..1 against rounding, and the factor converts
		        // radians to degrees.
		        if( a0>=1 )
		        	h = 0;
		        else if( a0<=-1 )
		        	h = 180;
		        else
		        	h = (float)((float)Math.acos( a0 )*57.29577951);

		        // acos covers only 0..180, so blue above green mirrors the hue into 180..360.
		        if( b>g )
		        	h = 360-h;

		        if(h<0)
		        	h += 360;
		      }
		    }

		    h = h+nHue/360.0f*h;
		    s = s+nSaturation/100.0f*s;
		    i = i+nIntensity/100.0f*i;

		    if(i==0)
		      mpRGB[i2] = GetRGBValue( 0, 0, 0 );
		    else if(s==0)
		    {
		      r = MINMAX(i*255);
		      g = r;
		      b = r;
		      mpRGB[i2] = GetRGBValue( (int)r, (int)g, (int)b );
		      
		    }
		    else
		    {
		    	// Each sector yields chromaticities that sum to 1, so multiplying by 3*intensity
		    	// restores r+g+b = 3i.
		    	float temp1 = (float)(i*3.0);

			    if( h<=120 )
			    {
			    	double temp2;
			    	double temp3;
					temp2 = Math.cos((float)(h*0.017453293));
					temp3 = Math.cos((float)((60.0-h)*0.017453293));

					b = (float)((1.0-s)/3.0);
					r = (float)((1.0+s*temp2/temp3)/3.0);
					g = (float)(1.0-r-b);
			    	r = (float)(temp1*r);
			    	g = (float)(temp1*g);
			   		b = (float)(temp1*b);
			    }		  
			    else if( h>120 && h<=240 )
			    {
			    	double temp2;
			    	double temp3;
					h -= 120;

					temp2 = Math.cos((float)(h*0.017453293));
					temp3 = Math.cos((float)((60.0-h)*0.017453293));

					r = (1.0f-s)/3.0f;
					g = (float)((1.0+s*temp2/temp3)/3.0);
					b = 1.0f-r-g;
			    	r = (float)(temp1*r);
			    	g = (float)(temp1*g);
			   		b = (float)(temp1*b);
			    }		  
			    else
			    {
			    	double temp2;
			    	double temp3;
					h -= 240;

					temp2 = Math.cos((float)(h*0.017453293));
					temp3 = Math.cos((float)((60.0-h)*0.017453293));

					g = (1.0f-s)/3.0f;
					b = (float)((1.0+s*temp2/temp3)/3.0);
					r = 1.0f-g-b;
			    	r = (float)(temp1*r);
			    	g = (float)(temp1*g);
			   		b = (float)(temp1*b);
			    }		  

			    r = MINMAX(r*255);
			    g = MINMAX(g*255);
			    b = MINMAX(b*255);
			    mpRGB[i2] = GetRGBValue( (int)r, (int)g, (int)b );
			   
		    }
		  }
	}   

	public void GetImgRect( Rect rcImg )
	{
		rcImg.left = 0;
		rcImg.top = 0;
		rcImg.right = mWidth;
		rcImg.bottom = mHeight;
	}

	 // 함수 이름        : saveImage
	 // 함수 입력 매개변수 : Bitmap(내부 이미지)
	 //                       int(압축 품질)
	 //                       String(Full file name of image)
	 // 함수 동작 설명    : 저장에 실패할 경우 FileNotFound, IOException 들이 throw 된다.
	static public void saveImage(Bitmap myBitmap, int quality, String strFileName ) throws IOException 
	{
		OutputStream outStream = null;
		outStream = new FileOutputStream(strFileName);

		Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
		// The format follows the name's ending with no dot check, and names ending in none of jpg,
		// jpeg or png are written as JPEG.
		String lowercaseFileName = strFileName.toLowerCase();
		if(lowercaseFileName.endsWith("jpg") || lowercaseFileName.endsWith("jpeg")) 
			compressFormat = Bitmap.CompressFormat.JPEG;
		if(lowercaseFileName.endsWith("png")) 
			compressFormat = Bitmap.CompressFormat.PNG;
		try {
			myBitmap.compress(compressFormat, quality, outStream);
		} finally {
			// Closes the stream even when compress throws.
			outStream.close();
		}
	}

	public void MirrorImage()
	{
		if(mIsGray)
			return;

		// Rows are read from a snapshot because writing in place would overwrite pixels that are
		// still to be read; with width 4, column 0 takes source column 3.
		int[] pData = new int[mWidth*mHeight];

		System.arraycopy(mpRGB, 0, pData, 0, mpRGB.length);

		for(int hei =0; hei < mHeight; ++hei)
		{
			for(int wid=0; wid < mWidth; ++wid)
			{
				mpRGB[hei*mWidth+wid] = pData[hei*mWidth+(mWidth-1-wid)];
			}
		}
	}
}
