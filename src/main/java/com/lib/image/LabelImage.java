/*
 * Labels 8-connected black pixels (gray value 0) of an image into numbered blobs, then whitens
 * chosen blobs in caller images and keeps counts of what was selected. MakeLabelImage gives each
 * black pixel a provisional label, merges labels that touch through a union-find array, renumbers
 * them, and then calls MakeBlobs to build one Blob per label from the pixel coordinates. The
 * filter methods read marrCBlob, paint pixels of selected blobs with 255, and rewrite
 * mactiveBlackCount and mactiveBlobCount. MakeBlobs appends to marrCBlob and finds a blob by
 * label-1, so ResetLabelBlobs must run before each relabel.
 */
package com.lib.image;

import android.graphics.Point;

import java.util.Arrays;
import java.util.Vector;

public class LabelImage
{
	/**
	 * Label per pixel in row-major order, width*height long; 0 marks background.
	 */
	public int[]		mlabelimage;
	public Vector<Blob> marrCBlob;
	public int			mactiveBlackCount;
	public int			mactiveBlobCount;
	/**
	 * Sum of m_nGraySum over the blobs FilterBlobs accepts.
	 */
	int                 m_nActiveGraySum;
	public int 			mwidth;
	public int			mheight;
	
	public LabelImage(int len, int high)
	{
		mwidth = len;
		mheight = high;
		mactiveBlackCount = 0;
		mactiveBlobCount = 0;
		marrCBlob = new Vector<Blob>();
		mlabelimage = new int[len * high];
	}
	
	public void ResetLabelBlobs()
	{
		marrCBlob.removeAllElements();
		mactiveBlackCount = 0;
		mactiveBlobCount = 0;
	}
	
	public void ActivateBlobs()
	{
		mactiveBlobCount = marrCBlob.size();
		for(int i=0; i< mactiveBlobCount; i++)
			marrCBlob.get(i).macitve = true;
	}
	
	public void MakeLabelImage(Image cimage, boolean clear,Image oimagefill)
	{
		short[] gray1 = cimage.mpGray;
		int i,j, ii, jj;

		int length = mwidth * mheight;
		// The first pass reads labels already written to neighbours, so earlier results must be
		// cleared.
		Arrays.fill(mlabelimage, 0);

		mactiveBlackCount = 0;
		// equit maps each provisional label to a smaller equivalent one, starting as the identity.
		// The number of labels is assumed to stay below half the pixel count. Labels are ints, so
		// more than 32767 of them do not wrap.
		int[] equit = new int[mwidth * mheight / 2 + 1];
		int[] lb    = new int[mwidth * mheight / 2 + 1];
		int[] neib   = new int[9];
		int[] neibl = new int[9];
		for (i = 1; i < length / 2; i++)
		{
			equit[i] = i;
		}
		// First pass: assign provisional labels to black pixels from their 8-neighbourhood
		int nMaxLabel = 1;
		// Border rows and columns are skipped so all eight neighbour indices stay inside the
		// buffer; border pixels keep label 0.
		for (i = 1; i < mheight - 1; i++)
		{
			for (j = 1; j < mwidth - 1; j++)
			{
				if (gray1[i * mwidth + j] == 0)
				{
					mactiveBlackCount++;
					neib[0] = (i - 1) * mwidth + j - 1;
					neib[1] = (i - 1) * mwidth + j;
					neib[2] = (i - 1) * mwidth + j + 1;
					neib[3] = (i) * mwidth + j - 1;
					neib[4] = (i) * mwidth + j + 1;
					neib[5] = (i + 1) * mwidth + j - 1;
					neib[6] = (i + 1) * mwidth + j;
					neib[7] = (i + 1) * mwidth + j + 1;

					for (ii = 0; ii < 8; ii++)
					{
						neibl[ii] = mlabelimage[neib[ii]];
					}
					// The next unused label is a candidate, so a pixel with no labelled neighbour
					// starts a new label; for neighbour labels 0,3,0,5 and nMaxLabel 7 the result
					// is 3.
					neibl[8] = nMaxLabel;
					int minlabel = nMaxLabel;
					for (ii = 0; ii < 9; ii++)
					{
						if (minlabel > neibl[ii] && neibl[ii] != 0)
							minlabel = neibl[ii];
					}
					mlabelimage[mwidth * i + j] = minlabel;
					if (minlabel == nMaxLabel)
					{
						nMaxLabel++;
					}
					// Black neighbours, including ones not yet visited, are stamped with minlabel.
					// Any label overwritten this way is merged into minlabel's set, so the two
					// regions are not split.
					for (ii = 0; ii < 8; ii++)
					{
						if (gray1[neib[ii]] == 0)
						{
							mlabelimage[neib[ii]] = minlabel;
							if (neibl[ii] != minlabel && neibl[ii] != 0)
							{
								// Both roots are found, and the larger root is linked under the
								// smaller, so every chain descends toward the smallest label in
								// its set.
								int ra = neibl[ii], rb = minlabel;
								while (equit[ra] != ra) ra = equit[ra];
								while (equit[rb] != rb) rb = equit[rb];
								if (ra > rb) equit[ra] = rb;
								else if (rb > ra) equit[rb] = ra;
							}
						}
					}
				}
			}
		}
		// Resolve label equivalences
		for (ii = nMaxLabel; ii > 1; ii--)
		{
			if (equit[ii] != ii)
			{
				for (i = 0; i < mheight; i++)
					for (j = 0; j < mwidth; j++)
					{
						if (mlabelimage[i * mwidth + j] == ii)
						{
							mlabelimage[mwidth * i + j] = equit[ii];
						}
					}
			}
		}
		// Collect distinct labels and renumber them consecutively
		int totalequip = 1;
		boolean equip = false;
		for (i = 0; i < mheight; i++)
		{
			for (j = 0; j < mwidth; j++)
			{
				equip = false;
				if (mlabelimage[mwidth * i + j] == 0)
					continue;
				for (jj = 1; jj < totalequip; jj++)
				{
					if (lb[jj] == mlabelimage[mwidth * i + j])
					{
						equip = true;
					}
				}
				
				if (!equip)
				{
					lb[totalequip] = mlabelimage[mwidth * i + j];
					totalequip++;
				}
			}
		}

		for (ii = 1; ii < totalequip; ii++)
			for (i = 0; i < mheight; i++)
				for (j = 0; j < mwidth; j++)
				{
					if (mlabelimage[i * mwidth + j] == lb[ii])
					{
						mlabelimage[mwidth * i + j] = ii;
					}
				}
		// Starts at 1, so an image with no black pixels still gets one empty blob from MakeBlobs.
		mactiveBlobCount = 1;
		for (i = 0; i < mheight; i++)
			for (j = 0; j < mwidth; j++)
			{
				if(mlabelimage[i * mwidth + j] > mactiveBlobCount)
					mactiveBlobCount = mlabelimage[mwidth * i + j];
			}
		MakeBlobs(oimagefill);
		// With clear set, the final labels overwrite cimage's gray buffer, cast to short.
		if(clear)
			for (i = 0; i < mheight; i++)
				for (j = 0; j < mwidth; j++)
				{
					gray1[i * mwidth + j] = (short) mlabelimage[mwidth * i + j];
				}
	}
	/**
	 * Creates the blob for label k at index k-1, then adds every labelled pixel. The fill value
	 * comes from oimagefill, read with its own width as stride, or is -1 without it.
	 */
	public void MakeBlobs(Image oimagefill)
	{
		int i, j;
		for (i = 0; i < mactiveBlobCount; i++)
		{
			Blob ablob = new Blob();
			ablob.mlabel = i + 1;
			marrCBlob.add(ablob);
		}
		if (oimagefill!=null)
		{
			short[] ofillgray = oimagefill.mpGray;
			int ofillwidth = oimagefill.mWidth;
			for (i = 0; i < mheight; i++)
				for (j = 0; j < mwidth; j++)
				{
					if (mlabelimage[i * mwidth + j] > 0)
						marrCBlob.get(mlabelimage[i * mwidth + j] - 1)
							.AddPoint(new Point(j, i), ofillgray[i * ofillwidth + j]);
				}
		}
		else
		{
			for (i = 0; i < mheight; i++)
				for (j = 0; j < mwidth; j++)
				{
					if (mlabelimage[i * mwidth + j] > 0)
						marrCBlob.get(mlabelimage[i * mwidth + j] - 1).AddPoint(new Point(j, i),
							-1);
				}
		}
	}

	/**
	 * Only active blobs are tested. Each blob for which CheckSizeSmall returns true is painted 255
	 * in oimage, using mwidth as the stride, and both counters count just those blobs.
	 */
	public void FilterSmallBlobs(Image oimage, Point pminsize, boolean balive)
	{
		   short[] pgray = oimage.mpGray;
		mactiveBlobCount = 0;
		int i,j;
		mactiveBlackCount = 0;
		for (i = 0; i < marrCBlob.size(); i++) {
			Blob cb = marrCBlob.get(i);
			if (!cb.macitve) continue;
			boolean bDel=cb.CheckSizeSmall(pminsize.x, pminsize.y, balive);
			
			if(bDel){
				for (j = 0; j < cb.mptarray.size(); j++){
					int nIdx = cb.mptarray.get(j).x + (cb.mptarray.get(j).y) * mwidth;
					pgray[nIdx] = 255;
					}
				mactiveBlackCount += cb.mptarray.size();
				mactiveBlobCount++;
			}
		}
	}
	
	/**
	 * Sorts the blackness values, takes the value at the nPercentl percentile and clamps it to
	 * [nTickl, nTickh], with nTickh applied last. For example, 11 blobs at 50 percent gives index
	 * 5. Blobs blacker than the threshold are painted 255, whether active or not. At least one
	 * blob is needed, or tarr[nIndex] is out of range.
	 */
	public void FilterAreaCDF(Image oimage, int nPercentl,int nTickl,int nTickh)
	{
		mactiveBlackCount = 0;
		mactiveBlobCount = 0;
        short[] pgray = oimage.mpGray;
		int i,j;
		int[] tarr = new int[marrCBlob.size()];
		for (i = 0; i < marrCBlob.size(); i++) 
			tarr[i] = marrCBlob.get(i).GetBlackness();
		
		QuickSort(tarr,0, marrCBlob.size() - 1);
		int nIndex = (marrCBlob.size() - 1) * nPercentl / 100;
		int nTLack = tarr[nIndex];
		if (nTLack < nTickl) nTLack = nTickl;
		if (nTLack > nTickh) nTLack = nTickh;
		for (i = 0; i < marrCBlob.size(); i++) {
			Blob cb = marrCBlob.get(i);
			if (nTLack < cb.GetBlackness()) {
				mactiveBlackCount += cb.mptarray.size();
				mactiveBlobCount++;
				for (j = 0; j < cb.mptarray.size(); j++) {
					int nIdx = cb.mptarray.get(j).x + (cb.mptarray.get(j).y) * mwidth;
					pgray[nIdx] = 255;
				}
			}
		}
	}
	
	/**
	 * Scale 640/mwidth is integer division. For example, a 320x240 image with 7680 black pixels in
	 * 10 blobs gives fc=0.1 and 2*2*768/(100*0.01)=3072.
	 */
	public int BlobsAreaMean()
	{
		int nAreal=mwidth;
		nAreal=640/nAreal;
		double fc=(double)mactiveBlackCount*1.0/((double)(mwidth*mheight));
		return (int)(((double)nAreal*(double)nAreal*(double)mactiveBlackCount/(double)mactiveBlobCount)/(100.0*fc*fc));
	}
	
	public void FilterBlobs(Image oimage,Image oimage1, Point ptminsize, Point ptmaxsize, boolean balive,int nAreaRatioNum,double m_fRoundRatio,double m_fRectRatio,short nAddedFrame,short nFixFrameGrayAverage)
	{
		mactiveBlobCount = 0;
		mactiveBlackCount = 0;
		m_nActiveGraySum = 0;
		int i,j;
		short[] pgray=oimage.mpGray;
		short[] pgray1=oimage1.mpGray;
		int nWidth=oimage.mWidth;
		for (i = 0; i < marrCBlob.size(); i++) {
			Blob cb = marrCBlob.get(i);
			
			// Blobs brighter on average than nFixFrameGrayAverage are deactivated permanently,
			// which also affects later filter calls.
			if (cb.GetGrayAverage() > nFixFrameGrayAverage){
				cb.macitve = false;
			}
			if (!cb.macitve) continue;
			int ngpresult = cb.CheckSizeMinMax(ptminsize, ptmaxsize, balive,nAreaRatioNum,nAddedFrame);

			boolean bShape=cb.CheckShape(m_fRoundRatio,m_fRectRatio);
			
			// A size result of 2 with a passing shape check paints the blob into oimage and counts
			// it. A size result of 1 or a failed shape check paints it into oimage1, and other
			// results paint neither. Both buffers use oimage's width as stride.
			if(ngpresult == 2&&bShape)
			{
				for (j = 0; j < cb.mptarray.size(); j++)
				{
					int nIdx = cb.mptarray.get(j).x + (cb.mptarray.get(j).y) * nWidth;
					pgray[nIdx] = 255;
				}
				mactiveBlackCount += cb.mptarray.size();
				m_nActiveGraySum+=cb.m_nGraySum;
				mactiveBlobCount++;
			}
			
			if(ngpresult == 1||(!bShape))
				for (j = 0; j < cb.mptarray.size(); j++)
				{
					int nIdx = cb.mptarray.get(j).x + (cb.mptarray.get(j).y) * nWidth;
					pgray1[nIdx] = 255;
				}
		}
	}
	
	public void Swap(int[] s,int i,int j)
	{
		int Tmp;
		Tmp=s[i];
		s[i]=s[j];
		s[j]=Tmp;
		return;
	}
	
	/**
	 * Sorts s[l..r] ascending in place, using the middle element as pivot moved to l. Elements
	 * below it are gathered after l, and then the pivot is placed at k; r<l does nothing.
	 */
	public void QuickSort(int []s,int l,int r)
	{
		int i,k;
		if(l<r){
		  Swap(s,l,(l+r)/2);
		  k=l;
		  for(i=l+1;i<=r;i++)
		  if(s[i]<s[l]) Swap(s,++k,i);
		  Swap(s,l,k);
		  QuickSort(s,l,k-1);
		  QuickSort(s,k+1,r);}
		}
}
