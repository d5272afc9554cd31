/*
 * Runs grayscale and ARGB pixel operations on Image objects through the flat row-major arrays
 * mpGray (one short per pixel) and mpRGB (one packed int per pixel), usually writing into a target
 * image the caller supplies. Many filters first copy the whole source array into the target and
 * then rewrite only interior pixels, so a border about half a window wide keeps its source values.
 * Methods build on each other: the median filters sort samples in place through FindMedian and
 * QuickSort, the histogram equalisers and threshold finders build 256-bin histograms,
 * OtsuThreshold and ThresholdCDF pick a level and then binarise, and UnsharpMF chains Scaling,
 * AverageFilter and SubImages. The histogram code indexes 256-entry arrays by gray value, so those
 * inputs must lie in 0..255.
 */
package com.lib.image;

/**
 * Has no fields, so every method works only on its arguments and one instance can serve any number
 * of calls.
 */
public class ImageProcessing {

	/**
	 * Packs each gray value into an opaque ARGB int with equal red, green and blue, so gray 100
	 * (0x64) becomes 0xFF646464. Only the low 8 bits of each short are used, and the gray image's
	 * mArea sets how many pixels are converted.
	 */
	public void GrayToRGB(Image pImageGray, Image pImageRGB) {
		short[] pGray = pImageGray.mpGray;
		int[] pRGB = pImageRGB.mpRGB;
		int nI = pImageGray.mArea;

		int nIndex;
		int Y;

		for (nIndex = 0; nIndex < nI; nIndex++) {
			Y = 0xFF & (int) pGray[nIndex];
			pRGB[nIndex] = 0xFF000000 | Y << 16 | Y << 8 | Y;
		}

	}

	/**
	 * Writes sSubValue into the target wherever the source is below sValue and leaves every other
	 * target pixel as it was. Passing one image as both source and target replaces in place.
	 */
	public void ReplaceImagePixel(Image pSrcImage, Image pDstImage,
			short sValue, short sSubValue) {
		short[] pSrc = pSrcImage.mpGray;
		short[] pDst = pDstImage.mpGray;
		int nI = pSrcImage.mArea;

		for (int iIndex = 0; iIndex < nI; iIndex++)
			if (pSrc[iIndex] < sValue)
				pDst[iIndex] = sSubValue;

	}

	/**
	 * Weights red, green and blue by 0.299, 0.587 and 0.114 and truncates toward zero, ignoring
	 * alpha. Pure red 255 gives 76.245, which is stored as 76.
	 */
	public void RGBToGray(Image pImageRGB, Image pImageGray) {
		int[] pARGB = (int[]) pImageRGB.mpRGB;
		short[] pGray = pImageGray.mpGray;
		int nI = pImageRGB.mArea;

		int nIndex;
		double dR;
		double dG;
		double dB;
		for (nIndex = 0; nIndex < nI; nIndex++) {
			dR = (pARGB[nIndex] >> 16) & 0xFF;
			dG = (pARGB[nIndex] >> 8) & 0xFF;
			dB = pARGB[nIndex] & 0xFF;

			pGray[nIndex] = (short) (0.299d * dR + 0.587d * dG + 0.114d * dB);
		}
	}

	/**
	 * Values below Threshold become 0 and all others become 255. With Threshold 128, an input of
	 * 127 gives 0 and 128 gives 255.
	 */
	public void ThresholdImage(Image pImageSource, Image pImageTarget,
			short Threshold) {

		short[] pSGray = pImageSource.mpGray;
		short[] pTGray = pImageTarget.mpGray;
		int nI = pImageSource.mArea;

		for (int nIndex = 0; nIndex < nI; nIndex++) {
			if (pSGray[nIndex] < Threshold)
				pTGray[nIndex] = 0;
			else
				pTGray[nIndex] = 255;
		}

	}

	/**
	 * Maps each gray v to 255 - v, so 0 and 255 swap and 100 becomes 155. The local named pRGB is
	 * the target's gray array.
	 */
	public void InvertImage(Image pImageSource, Image pImageTarget) {
		short[] pGray = pImageSource.mpGray;
		short[] pRGB = pImageTarget.mpGray;
		int nI = pImageSource.mArea;

		int nIndex;
		for (nIndex = 0; nIndex < nI; nIndex++)
			pRGB[nIndex] = (short) (255 - pGray[nIndex]);

	}

	/**
	 * Steps over the image in square tiles of iBlockSize pixels and fills every tile whose pixels
	 * are all 0 with 255. Other tiles keep the values copied from the source.
	 */
	public void ReplaceSameGrayPixelBlock(Image pImageSource,
			Image pImageTarget, int iBlockSize) {
		boolean bFind;

		short[] pfSource = pImageSource.mpGray;
		short[] pfResult = pImageTarget.mpGray;

		int nPixel;

		int LINE = pImageSource.mWidth;
		int ROW = pImageSource.mHeight;

		nPixel = pfSource.length;
		System.arraycopy(pfSource, 0, pfResult, 0, nPixel);

		// left-to-right
		int nXP;
		int nYP;
		for (int x = 0; x < ROW - iBlockSize; x += iBlockSize) {
			for (int y = 0; y < LINE - iBlockSize; y += iBlockSize) {
				bFind = true;
				for (int xp = 0; xp < iBlockSize; xp++) {
					for (int yp = 0; yp < iBlockSize; yp++) {
						// Here y moves along columns and x along rows, so nXP is the column, nYP
						// is the row, and the index is row * width + column.
						nXP = y + xp;
						nYP = x + yp;
						nPixel = nYP * LINE + nXP;

						// Reads the copied result rather than the source. Tiles never overlap, so
						// a tile filled earlier cannot change this test.
						if (pfResult[nPixel] != 0) {
							bFind = false;
							// Setting both counters to the block size ends the inner loop, and the
							// outer loop's increment then ends it too. The scan stops at the first
							// nonzero pixel.
							xp = yp = iBlockSize;
						}
					}
				}

				if (bFind == true) {
					for (int xp = 0; xp < iBlockSize; xp++) {
						for (int yp = 0; yp < iBlockSize; yp++) {
							nXP = y + xp;
							nYP = x + yp;
							nPixel = nYP * LINE + nXP;
							pfResult[nPixel] = 255;

						}
					}
				}
			}
		}

	}

	/**
	 * Equalises the histogram into the target. The cumulative pixel count at each level becomes a
	 * lookup table, and each pixel v maps to cdf(v) * 255 / (width * height), truncated.
	 */
	public void EqualizeHistogram(Image pImageSource, Image pImageTarget) {

		short[] pfSource = pImageSource.mpGray;
		short[] pfResult = pImageTarget.mpGray;

		int LINE = pImageSource.mWidth;
		int ROW = pImageSource.mHeight;
		int MAXSIZE = LINE * ROW;

		// Histogram equalisation for the whole image
		int nHistogram[] = new int[256];
		int nLUT[] = new int[256];
		int nSum = 0;

		// calc intensity histogram
		calculateintensityHistogram(pImageSource, nHistogram);

		// calc cumulative histogram
		for (int i = 0; i <= 255; i++) {
			// nLUT[i] counts the pixels at level i or below, so nLUT[255] equals the pixel count.
			nSum = nSum + nHistogram[i];
			nLUT[i] = nSum;
		}

		double dTemp;
		int pfOffset;

		for (int x = 0; x < ROW; x++) {
			for (int y = 0; y < LINE; y++) {
				pfOffset = x * LINE + y;
				// In a 100-pixel image where 40 pixels are at level 50 or below, level 50 maps to
				// 40 * 255 / 100 = 102.
				dTemp = nLUT[(int) pfSource[pfOffset]] * 255.0 / (double) MAXSIZE;
				pfResult[pfOffset] = (short) dTemp;
			}
		}

	}

	/**
	 * Adds counts into the caller's array and never clears it, so the array must start at zero.
	 * The low 8 bits of each pixel select the bin, so it needs 256 entries.
	 */
	public void calculateintensityHistogram(Image pImageSource,
			int[] intensityhisto) {
		short[] pfSource = pImageSource.mpGray;

		int LINE = pImageSource.mWidth;
		int ROW = pImageSource.mHeight;
		int MAXSIZE = LINE * ROW;

		for (int i = 0; i < MAXSIZE; i++)
			intensityhisto[(0xff & (int) pfSource[i])]++;
	}

	/**
	 * Resamples the gray image into a target (int)(width * ScaleX) wide and (int)(height * ScaleY)
	 * high, and the target array must be at least that large. Source positions that fall outside
	 * the image produce 255 (NONVALUE).
	 */
	public void Scaling(Image pImageSource, Image pImageTarget, double ScaleX,
			double ScaleY, boolean bBiLinear) {
		int NONVALUE = 255;

		// calculate source structure
		short[] pSource = pImageSource.mpGray;
		int LINE = pImageSource.mWidth;
		int ROW = pImageSource.mHeight;

		// target structure
		short[] pResult = pImageTarget.mpGray;
		// Truncates, so width 642 with scale 0.25 gives 160 columns.
		int nScaled_LINE = (int) (pImageSource.mWidth * ScaleX);
		int nScaled_ROW = (int) (pImageSource.mHeight * ScaleY);

		int nPixel;

		// / Bi-linear
		if (bBiLinear == true) {
			int nX;
			int nY;
			int nX1;
			int nY1;
			double dX;
			double dY;
			double dR1;
			double dR2;
			double dResult;

			for (int x = 0; x < nScaled_ROW; x++) {
				for (int y = 0; y < nScaled_LINE; y++) {
					// Maps target row x and column y back to source coordinates by dividing by the
					// scale, then splits each into an integer cell and a fraction. With ScaleX 2,
					// target column 3 gives 1.5, so nY is 1 and dY is 0.5, an even mix of source
					// columns 1 and 2.
					dX = (double) x / ScaleY;
					dY = (double) y / ScaleX;

					nX = (int) dX;
					nY = (int) dY;
					dX -= (double) nX;
					dY -= (double) nY;

					if (nX >= 0 && nX < ROW && nY >= 0 && nY < LINE) {
						nX1 = nX + 1;
						nY1 = nY + 1;
						// On the last row or column the second sample is the pixel itself, so
						// reads stay inside the source.
						if (nX1 == ROW)
							nX1--;
						if (nY1 == LINE)
							nY1--;

						// Interpolates along the row first on the upper and lower sample rows,
						// then between those two results by the row fraction.
						dR1 = ((1 - dY) * pSource[nX * LINE + nY] + dY
								* pSource[nX * LINE + nY1]);
						dR2 = ((1 - dY) * pSource[nX1 * LINE + nY] + dY
								* pSource[nX1 * LINE + nY1]);
						// Adding 0.5 before the int cast rounds the non-negative result to the
						// nearest integer, so 127.6 becomes 128.
						dResult = ((1 - dX) * dR1 + dX * dR2) + 0.5;
						nPixel = (int) dResult;
					} else {
						nPixel = NONVALUE;
					}

					if (nPixel < 0)
						nPixel = 0;
					else if (nPixel > 255)
						nPixel = 255;

					pResult[x * nScaled_LINE + y] = (short) nPixel;
				}
			}
		} else {
			// Any other scaling method
			for (int x = -nScaled_ROW / 2; x < nScaled_ROW / 2; x++) {
				for (int y = -nScaled_LINE / 2; y < nScaled_LINE / 2; y++) {
					double dX0 = (double) x / (double) ScaleY;
					double dY0 = (double) y / (double) ScaleX;
					int nX0;
					int nY0;

					if (dX0 > 0)
						nX0 = (int) dX0;
					else
						nX0 = (int) (dX0 - 1);

					if (dY0 > 0)
						nY0 = (int) dY0;
					else
						nY0 = (int) (dY0 - 1);

					double dX = dX0 - (double) nX0;
					double dY = dY0 - (double) nY0;
					double dP;

					// Uses the sample only when its cell and the right and lower neighbours all
					// lie inside the source after the half-size shift. Other positions get
					// NONVALUE.
					if (nY0 >= -LINE / 2 && nY0 + LINE / 2 + 1 < LINE
							&& nX0 >= -ROW / 2 && nX0 + ROW / 2 + 1 < ROW) {
						dP = (1 - dX)
								* ((1 - dY) * pSource[(nX0 + ROW / 2)
										* LINE + (nY0 + LINE / 2)] + dY
										* pSource[(nX0 + ROW / 2) * LINE
												+ (nY0 + LINE / 2) + 1])
								+ dX
								* ((1 - dY)
										* pSource[(nX0 + ROW / 2 + 1)
												* LINE
												+ (nY0 + LINE / 2)] + dY
										* pSource[(nX0 + ROW / 2 + 1)
												* LINE
												+ (nY0 + LINE / 2) + 1]);

						dP += 0.5;
						nPixel = (int) dP;
					} else
						nPixel = NONVALUE;

					if (nPixel < 0)
						nPixel = 0;
					else if (nPixel > 255)
						nPixel = 255;

					// Shifts the centred indices back by half the target size to get the row-major
					// position.
					pResult[(x + nScaled_ROW / 2) * nScaled_LINE
							+ (y + nScaled_LINE / 2)] = (short) nPixel;
				}
			}
		}

	}

	/**
	 * Box filter: each interior pixel becomes the truncated mean of a window of 2*(nFilterX/2)+1
	 * columns by 2*(nFilterY/2)+1 rows. Everything else keeps the copied source value.
	 */
	public void AverageFilter(Image pImageSource, Image pImageTarget,
			int nFilterX, int nFilterY) {
		// initialize a source array
		short[] pSource = pImageSource.mpGray;
		// initialize a result array
		short[] pResult = pImageTarget.mpGray;
		// source structure
		int LINE = pImageSource.mWidth;
		int ROW = pImageSource.mHeight;

		// copy the pixel from source to result

		int iOffset; // correct location
		int iPix; // sum of the average
		int nPixel;
		int iCounter;
		int iTemp;
		int nIndexX, nIndexY;

		nPixel = pSource.length;
		System.arraycopy(pSource, 0, pResult, 0, nPixel);

		// left-to-right
		for (nIndexX = ((int) nFilterX + 1) / 2; nIndexX < LINE
				- ((int) nFilterX + 1) / 2; nIndexX++) {
			for (nIndexY = ((int) nFilterY + 1) / 2; nIndexY < ROW
					- ((int) nFilterY + 1) / 2; nIndexY++) {
				iPix = 0;
				iCounter = 0;

				// Half size is n/2 and the window runs from -half to half. For n 3 that is
				// offsets -1..1, giving 3x3 = 9 samples centred on the pixel.
				for (int x = -((int) nFilterX) / 2; x <= ((int) nFilterX) / 2; x++) {
					for (int y = -((int) nFilterY) / 2; y <= ((int) nFilterY) / 2; y++) {
						iTemp = (nIndexY + y) * LINE + (nIndexX + x);
						iPix += pSource[iTemp];
						iCounter++;
					}

				}
				iOffset = (nIndexY) * LINE + nIndexX;
				// Integer division truncates, so a 3x3 window summing to 1000 gives 111.
				pResult[iOffset] = (short) (iPix / iCounter);
			}
		}

	}

	/**
	 * Scales each pixel by 1 + fGain/100, truncates and then clamps. fGain 20 turns 200 into 240,
	 * fGain -50 turns 200 into 100, and 250 with gain 20 gives 300, which is clamped to 255.
	 */
	public void Brightness(Image pImageSource, Image pImageTarget, float fGain) {
		short[] pSource = pImageSource.mpGray;
		short[] pTarget = pImageTarget.mpGray;
		int Line = pImageSource.mWidth;
		int ROW = pImageSource.mHeight;

		for (int x = 0; x < ROW; x++) {
			for (int y = 0; y < Line; y++) {
				int pos = x * Line + y;
				pTarget[pos] = MINMAX((int) ((double) pSource[pos]
						+ (double) (pSource[pos] * fGain) / 100));
			}
		}

	}

	/**
	 * Writes the absolute difference per pixel, so 30 and 100 give 70 either way round. The width
	 * and height of the first image set the extent.
	 */
	public void Difference(Image pImageSource1, Image pImageSource2,
			Image pImageResult) {
		short[] pSource1 = pImageSource1.mpGray;
		short[] pSource2 = pImageSource2.mpGray;
		short[] pTarget = pImageResult.mpGray;
		int Line = pImageSource1.mWidth;
		int ROW = pImageSource1.mHeight;

		for (int x = 0; x < ROW; x++) {
			for (int y = 0; y < Line; y++) {
				int pos = x * Line + y;
				pTarget[pos] = (short) (pSource1[pos] - pSource2[pos]);
				if (pTarget[pos] < 0) {
					pTarget[pos] *= -1;
				}
			}
		}
	}

	/**
	 * Scans the first iDataSize entries starting from -9999, so an empty range returns -9999.
	 */
	public short FindMax(short[] pData, int iDataSize) {
		short sMax = -9999;

		for (int i = 0; i < iDataSize; i++) {
			if (sMax < pData[i]) {
				sMax = pData[i];
			}
		}

		return sMax;
	}

	/**
	 * Scans the first iDataSize entries starting from 9999, so an empty range returns 9999.
	 */
	public short FindMin(short[] pData, int iDataSize) {
		short sMin = 9999;

		for (int i = 0; i < iDataSize; i++) {
			if (sMin > pData[i]) {
				sMin = pData[i];
			}
		}

		return sMin;
	}

	/**
	 * Takes the minimum of each channel on its own, so the result can mix channels from different
	 * pixels. 0xFF1020FF and 0xFF80000A give 0xFF10000A. The channels start at 255, so an empty
	 * range gives 0xFFFFFFFF. Alpha is always set to 0xFF.
	 */
	public int FindMinColor(int[] pData, int iDataSize) {
		int resultR = 255;
		int resultG = 255;
		int resultB = 255;

		for (int i = 0; i < iDataSize; i++) {
			int R = (pData[i] >> 16) & 0xFF;
			if (resultR > R) {
				resultR = R;
			}

			int G = (pData[i] >> 8) & 0xFF;
			if (resultG > G) {
				resultG = G;
			}

			int B = (pData[i]) & 0xFF;
			if (resultB > B) {
				resultB = B;
			}
		}

		return 0xFF000000 | resultR << 16 | resultG << 8 | resultB;
	}

	public void Swap(short[] pArray, int iIndex1, int iIndex2) {
		short sTemp = pArray[iIndex1];
		pArray[iIndex1] = pArray[iIndex2];
		pArray[iIndex2] = sTemp;
	}

	/**
	 * Sorts array[iLeft..iRight] (both ends inclusive) ascending in place. The middle element is
	 * moved to iLeft as the pivot, smaller elements are gathered just after it, the pivot is
	 * swapped into its final slot iMidCounter, and both sides are sorted recursively.
	 */
	public void QuickSort(short[] array, int iLeft, int iRight) {
		if (iLeft >= iRight) {
			// Return without doing anything
			return;
		}

		// All the elements on the left will be smaller than
		// array[iMid]
		// All the elements on the right will be bigger than array[iMid]
		int iMid = (iLeft + iRight) / 2;
		Swap(array, iLeft, iMid);

		int iMidCounter = iLeft;
		for (int i = iLeft + 1; i <= iRight; i++) {
			// Only strictly smaller elements move left, so values equal to the pivot end up on its
			// right.
			if (array[i] < array[iLeft]) {
				iMidCounter++;
				Swap(array, iMidCounter, i);
			}
		}

		Swap(array, iLeft, iMidCounter);
		QuickSort(array, iLeft, iMidCounter - 1);
		QuickSort(array, iMidCounter + 1, iRight);
	}

	/**
	 * Sorts the first iData entries of the caller's array in place and returns the element at
	 * index iData/2, which is the upper middle for an even count. {7,3,9,1} sorts to {1,3,7,9} and
	 * returns 7.
	 */
	public short FindMedian(short[] sData, int iData, int iThreshold) {
		QuickSort(sData, 0, iData - 1);

		if (iThreshold > 0) {
			int iCount = 0;
			for (int i = 0; i < iData; i++) {
				if (sData[i] < iThreshold)
					iCount = iCount + 1;
			}

			int AcceptNumber = iData - ((iData - iCount) / 2);
			return sData[iData / 2];
		} else {
			return sData[iData / 2];
		}
	}

	/**
	 * Median-filters only the pixels where the mask is 0. Masked pixels and the border keep the
	 * values copied from the source.
	 */
	public void MaskedRankOrderFilter(Image pImageSource, Image pImageResult,
			Image pMask, Image pImageTemp, int Rank, int FilterX, int FilterY) {
		short[] pSource = pImageSource.mpGray;
		short[] pResult = pImageResult.mpGray;
		short[] pMaskImage = pMask.mpGray;
		int Line = pImageSource.mWidth;
		int ROW = pImageSource.mHeight;
		int nPixel;
		int Pos;
		int Counter;
		int TempPos;

		nPixel = pSource.length;
		System.arraycopy(pSource, 0, pResult, 0, nPixel);

		// Left-to-Right
		short[] sData = new short[(FilterX + 1) * (FilterY + 1)];

		// nHalfRank is the half-width in columns and nHalfFilter the half-height in rows.
		int nHalfRank = FilterX / 2;
		int nHalfFilter = FilterY / 2;

		for (int x = nHalfFilter; x < ROW - nHalfFilter - 1; x++) {
			for (int y = nHalfRank; y < Line - nHalfRank - 1; y++) {
				Pos = x * Line + y;

				// x位置 和 y位置
				if (pMaskImage[Pos] == 0) {
					Counter = 0;
					for (int i = 0 - nHalfFilter; i <= nHalfFilter; i++) {
						for (int j = 0 - nHalfRank; j <= nHalfRank; j++) {
							TempPos = (x + i) * Line + (y + j);
							sData[Counter] = pSource[TempPos];
							Counter++;
						}
					}

					
					// For odd sizes FilterX*FilterY equals the number of samples collected, so a
					// 3x3 window takes the 5th smallest of 9.
					pResult[Pos] = FindMedian(sData, FilterX * FilterY ,0);
				}
			}
		}

	}

	/**
	 * Changes only pixels equal to 255, each to the minimum of its window. In a 0/255 image, a
	 * white pixel with any black neighbour in the window turns black, so white regions shrink by
	 * the half window.
	 */
	public void Erosion(Image pImageSource, Image pImageResult, int FilterX,
			int FilterY) {
		short[] pSource = pImageSource.mpGray;
		short[] pResult = pImageResult.mpGray;
		int Line = pImageSource.mWidth;
		int ROW = pImageSource.mHeight;
		int nPixel;
		int Pos;
		int Counter;
		int TempPos;

		nPixel = pSource.length;
		System.arraycopy(pSource, 0, pResult, 0, nPixel);

		// left-to-right
		short[] sData = new short[(FilterX + 1) * (FilterY + 1)];

		int nHalfRank = FilterX / 2;
		int nHalfFilter = FilterY / 2;

		for (int x = nHalfFilter; x < ROW - nHalfFilter; x++) {
			for (int y = nHalfRank; y < Line - nHalfRank; y++) {
				Pos = x * Line + y;

				// x位置 和 y位置
				if (pSource[Pos] == 255) {
					Counter = 0;
					for (int i = 0 - nHalfFilter; i <= nHalfFilter; i++) {
						for (int j = 0 - nHalfRank; j <= nHalfRank; j++) {
							TempPos = (x + i) * Line + (y + j);
							sData[Counter] = pSource[TempPos];
							Counter++;
						}
					}

					pResult[Pos] = FindMin(sData, FilterX * FilterY);
				}
			}
		}

	}

	// Use color value to reduce noise
	public void ErosionColor(Image pImageSource, Image pImageResult,
			int FilterX, int FilterY) {
		// Unlike Erosion, this replaces every interior pixel with the per-channel minimum of its
		// window from FindMinColor, which darkens the colour. The border keeps the copied source.
		int[] pData = new int[(FilterX + 1) * (FilterY + 1)];

		int nHalfRank = FilterX / 2;
		int nHalfFilter = FilterY / 2;
		int nPixel;
		int Pos;
		int Counter;
		int ImagePos;

		int[] pARGB = (int[]) pImageSource.mpRGB;
		int[] pRGB = (int[]) pImageResult.mpRGB;
		int nWidth = pImageSource.mWidth;
		int nHeight = pImageSource.mHeight;

		nPixel = pARGB.length;
		System.arraycopy(pARGB, 0, pRGB, 0, nPixel);

		for (int i = nHalfFilter; i < nHeight - nHalfFilter; i++) {
			for (int j = nHalfRank; j < nWidth - nHalfRank; j++) {
				Counter = 0;

				for (int x = 0 - nHalfFilter; x <= nHalfFilter; x++) {
					for (int y = 0 - nHalfRank; y <= nHalfRank; y++) {
						ImagePos = (i + x) * nWidth + (j + y);
						pData[Counter] = pARGB[ImagePos];
						Counter++;
					}
				}

				Pos = i * nWidth + j;
				pRGB[Pos] = FindMinColor(pData, FilterX * FilterY);

			}
		}
	}

	// Erosion function with threshold
	public void ErosionThreshold(Image pImageSource, Image pImageResult,
			int FilterX, int FilterY, Image pMask, short ThresholdValue) {
		// Works like Erosion, but a white pixel is eroded only where the mask value at the same
		// position is below ThresholdValue.
		short[] pSource = pImageSource.mpGray;
		short[] pMaskImage = pMask.mpGray;
		short[] pResult = pImageResult.mpGray;
		int Line = pImageSource.mWidth;
		int ROW = pImageSource.mHeight;
		int nPixel;
		int Pos;
		int Counter;
		int TempPos;

		nPixel = pSource.length;
		System.arraycopy(pSource, 0, pResult, 0, nPixel);

		// left-to-right
		short[] sData = new short[(FilterX + 1) * (FilterY + 1)];

		int nHalfRank = FilterX / 2;
		int nHalfFilter = FilterY / 2;

		for (int x = nHalfFilter; x < ROW - nHalfFilter; x++) {
			for (int y = nHalfRank; y < Line - nHalfRank; y++) {
				Pos = x * Line + y;
				// The window is collected for every white pixel, and the mask test below then
				// decides whether the minimum is written.
				if (pSource[Pos] == 255) { // Check white if is < threshold
					Counter = 0;
					for (int i = 0 - nHalfFilter; i <= nHalfFilter; i++) {
						for (int j = 0 - nHalfRank; j <= nHalfRank; j++) {
							TempPos = (x + i) * Line + (y + j);
							sData[Counter] = pSource[TempPos];
							Counter++;
						}
					}

					if (pMaskImage[Pos] < ThresholdValue) {
						pResult[Pos] = FindMin(sData, FilterX * FilterY);
					}
				}
			}
		}

	}

	/**
	 * Mirror of Erosion. Only pixels equal to 0 change, each to the maximum of its window, so
	 * black pixels next to white turn white. x is the window width and y its height.
	 */
	public void Dilation(Image pImageSource, Image pImageResult, int x, int y) {
		short[] pSource = pImageSource.mpGray;
		short[] pResult = pImageResult.mpGray;
		int Line = pImageSource.mWidth;
		int ROW = pImageSource.mHeight;
		int nPixel;
		int Pos;
		int Counter;
		int TempPos;

		nPixel = pSource.length;
		System.arraycopy(pSource, 0, pResult, 0, nPixel);

		// left-to-right
		short[] sData = new short[(x + 1) * (y + 1)];

		int nHalfRank = x / 2;
		int nHalfFilter = y / 2;

		for (int i = nHalfFilter; i < ROW - nHalfFilter; i++) {
			for (int j = nHalfRank; j < Line - nHalfRank; j++) {
				Pos = i * Line + j;
				if (pSource[Pos] == 0) {
					Counter = 0;
					for (int m = 0 - nHalfFilter; m <= nHalfFilter; m++) {
						for (int n = 0 - nHalfRank; n <= nHalfRank; n++) {
							TempPos = (i + m) * Line + (j + n);
							sData[Counter] = pSource[TempPos];
							Counter++;
						}
					}

					pResult[Pos] = FindMax(sData, x * y);
				}
			}
		}

	}

	// call erosion first
	// call Dilation
	public void Opening(Image pImageSource, Image pImageResult, int x, int y) {
		Image TempImage = new Image();

		// Erosion followed by Dilation with the same window removes white specks smaller than the
		// window, while larger white regions come back to roughly their size.
		Erosion(pImageSource, TempImage, x, y);

		Dilation(TempImage, pImageResult, x, y);
	}

	/**
	 * Paints Color into the RGB image at each interior pixel whose mask value is below 128 but has
	 * a direct left, right, upper or lower neighbour above 128. This draws a one-pixel outline
	 * just outside the bright mask regions. A value of exactly 128 counts on neither side.
	 */
	public void Makecontour(Image pImageMask, Image pImageSource, int Color) {
		short[] pMask = pImageMask.mpGray;
		int[] pSource = pImageSource.mpRGB;
		int Line = pImageMask.mWidth;
		int ROW = pImageMask.mHeight;

		for (int i = 1; i < ROW - 1; i++) {
			for (int j = 1; j < Line - 1; j++) {
				int Pos = i * Line + j;
				if (pMask[Pos] < 128) {
					if ((pMask[(i) * Line + (j - 1)] > 128)
							|| (pMask[(i) * Line + (j + 1)] > 128)
							|| (pMask[(i - 1) * Line + (j)] > 128)
							|| (pMask[(i + 1) * Line + (j)] > 128))
						pSource[Pos] = Color;
				}
			}
		}
	}

	/**
	 * Replaces each interior pixel with the most frequent gray level in a square of
	 * 2*(nScope>>1)+1 pixels. Only a strictly larger count wins, so ties go to the lowest level.
	 */
	public void OilPainting(Image pImageSource, Image pImageResult, int nScope) {
		short[] pSource = pImageSource.mpGray;
		short[] pResult = pImageResult.mpGray;
		int Line = pImageSource.mWidth;
		int ROW = pImageSource.mHeight;
		int nPixel = pSource.length;
		int nHistogram[] = new int[256];
		int nSource[] = new int[256];
		int Pos;
		int nHalf = nScope >> 1;

		System.arraycopy(pSource, 0, pResult, 0, nPixel);

		for (int i = nHalf; i < ROW - nHalf; i++) {
			for (int j = nHalf; j < Line - nHalf; j++) {
				// Copying the all-zero nSource over nHistogram clears the counts before each
				// window.
				System.arraycopy(nSource, 0, nHistogram, 0, nSource.length);

				for (int x = -nHalf; x <= nHalf; x++) {
					for (int y = -nHalf; y <= nHalf; y++) {
						Pos = ((i + x) * Line) + (j + y);
						// Indexes by the raw gray value, so every pixel must lie in 0..255.
						nHistogram[pSource[Pos]]++;
					}
				}

				int nMaxVaule = 0;
				short sPosition = 0;
				for (int z = 0; z < 256; z++) {
					if (nHistogram[z] > nMaxVaule) {
						nMaxVaule = nHistogram[z];
						sPosition = (short) z;
					}
				}

				pResult[(i * Line) + j] = sPosition;
			}
		}
	}

	// Pixel addition ,and return with image
	public void Add3Images(Image pImageSource1, Image pImageSource2,
			Image pImageSource3) {
		// Adds the second and third images into the first in place. The compound assignment
		// narrows to short without clamping, so 200 + 100 + 50 stores 350.
		short[] pfSource1 = pImageSource1.mpGray;
		short[] pfSource2 = pImageSource2.mpGray;
		short[] pfSource3 = pImageSource3.mpGray;

		for (int i = 0; i < pImageSource1.mArea; i++) {
			pfSource1[i] += pfSource2[i] + pfSource3[i];
		}
	}

	/**
	 * Returns the mean of pixels where the mask is not 255 minus the mean where it is 255. An
	 * unmasked mean of 120 and a masked mean of 80 give 40.
	 */
	public double MaskedAverageDifference(Image pImageSource, Image pMask) {
		short[] pData = pImageSource.mpGray;
		short[] pMaskedData = pMask.mpGray;
		int Line = pImageSource.mWidth;
		int ROW = pImageSource.mHeight;
		int nCounter = 0;
		int nTotalCount = 0;
		int nUnMaskTotalCount = 0;

		for (int i = 0; i < ROW; i++) {
			for (int j = 0; j < Line; j++) {
				int Pos = i * Line + j;
				if (pMaskedData[Pos] == 255) {
					nTotalCount += pData[Pos];
					nCounter++;
				} else
					nUnMaskTotalCount += pData[Pos];
			}
		}

		// Raising empty counts to 1 avoids division by zero, so an empty group contributes a mean
		// of 0.
		int nUnMaskPixelCount = (Line * ROW) - nCounter;
		if (nUnMaskPixelCount < 1)
			nUnMaskPixelCount = 1;
		if (nCounter < 1)
			nCounter = 1;

		return ((double) nUnMaskTotalCount / nUnMaskPixelCount)
				- ((double) nTotalCount / nCounter);
	}

	/**
	 * Returns false without touching anything when either array is null. Otherwise it adds counts
	 * into nHistogram without clearing it and indexes by the raw gray value.
	 */
	public boolean FindHistogram(int[] nHistogram, short[] pGrayImage,
			int nWidth, int nHeight) {
		if ((nHistogram == null) || (pGrayImage == null)) {
			return false;
		}

		for (int j = 0; j < nHeight; j++) {
			for (int i = 0; i < nWidth; i++) {
				++nHistogram[pGrayImage[(j * nWidth) + i]];
			}
		}

		return true;
	}

	/**
	 * Equalises the image in place, building a fresh histogram so the counts start at zero.
	 */
	public void EqualizeHistogram(Image pImage) {
		short[] pGrayImage = pImage.mpGray;

		int nHistogramLength = 256;
		int[] nHistogram = new int[nHistogramLength];

		if (FindHistogram(nHistogram, pGrayImage, pImage.mWidth, pImage.mHeight) == false) {
			return;
		}

		EqualizeGeneral(pImage, nHistogram);
	}

	/**
	 * Maps each pixel v to (255 / area) * cdf(v), truncated. With area 400 and cdf 200 this gives
	 * 127.5, stored as 127. The cumulative table is finished before any pixel is rewritten, so
	 * updating in place does not disturb the lookups.
	 */
	public void EqualizeGeneral(Image pImage, int[] nHistogram) {
		int nHistogramLength = 256;
		int[] nCumulativeHistogram = new int[nHistogramLength];
		short[] pGrayImage = pImage.mpGray;
		double k = 255 / (double) pImage.mArea;

		int nStep = 0;
		for (int i = 0; i < nHistogramLength; ++i) {
			nStep += nHistogram[i];
			nCumulativeHistogram[i] = nStep;
		}

		for (int j = 0; j < pImage.mHeight; ++j) {
			for (int i = 0; i < pImage.mWidth; ++i) {
				pGrayImage[(j * pImage.mWidth) + i] = (short) (k * nCumulativeHistogram[pGrayImage[(j * pImage.mWidth)
						+ i]]);
			}
		}
	}

	/**
	 * Fills with nReplaceValue every nSize tile whose pixels all equal nGrayValue, working in
	 * place. It returns at once when nSize is below 1 or not smaller than both width and height.
	 */
	public void ReplaceSameGrayPixelBlock(Image pImage, int nGrayValue,
			int nSize, short nReplaceValue) {
		short[] pGrayImage = pImage.mpGray;
		int nWidth = pImage.mWidth;
		int nHeight = pImage.mHeight;
		boolean bIsFound;
		if ((nSize < 1) || (nSize >= nWidth) || (nSize >= nHeight)) {
			return;
		}

		// Clamps the replacement to 0..255, so -5 becomes 0 and 300 becomes 255.
		if (nReplaceValue < 0)
			nReplaceValue = 0;
		else if (nReplaceValue > 255) {
			nReplaceValue = 255;
		}

		for (int j = 0; j < nHeight - nSize; j += nSize) {
			for (int i = 0; i < nWidth - nSize; i += nSize) {
				bIsFound = true;

				for (int y = 0; y < nSize; ++y) {
					for (int x = 0; x < nSize; ++x) {
						if (pGrayImage[((j + y) * nWidth) + (i + x)] != nGrayValue) {
							bIsFound = false;
							// Setting both counters to nSize ends both loops at the first pixel
							// that does not match.
							x = y = nSize;
						}
					}

				}

				if (bIsFound == true) {
					for (int y = 0; y < nSize; ++y) {
						for (int x = 0; x < nSize; ++x) {
							pGrayImage[((j + y) * nWidth) + (i + x)] = nReplaceValue;
						}
					}
				}
			}
		}
	}

	// Find the Mean and return the value with double
	public double GetMean(Image pImageSource, Image pMarker) {
		// With no marker, averages every pixel. With a marker, averages only pixels where the
		// marker is nonzero.
		short[] pData = pImageSource.mpGray;
		int Line = pImageSource.mWidth;
		int ROW = pImageSource.mHeight;

		if (pMarker == null) {
			double sum = 0;
			for (int y = 0; y < ROW; y++) {
				for (int x = 0; x < Line; x++) {
					int Pos = y * Line + x;
					sum += (double) pData[Pos];
				}
			}
			double pixelcounter = ROW * Line;

			return sum / pixelcounter;
		} else {
			short[] pMarkerPos = pMarker.mpGray;
			double sum = 0;
			double pixelCounter = 0;
			for (int y = 0; y < ROW; y++) {
				for (int x = 0; x < Line; x++) {
					int Pos = y * Line + x;
					if (pMarkerPos[Pos] != 0) {
						sum += (double) pData[Pos];
						pixelCounter++;
					}
				}
			}

			// If no marker pixel is nonzero, this divides 0.0 by 0.0 and returns NaN.
			return sum / pixelCounter;
		}
	}

	/**
	 * Counts the nonzero pixels of the mask.
	 */
	public int GetMaskCount(Image pMask) {
		int lWidth = pMask.mWidth;
		int lHeight = pMask.mHeight;
		short[] pGray = pMask.mpGray;

		int iCount = 0;

		for (int y = 0; y < lHeight; y++) {
			for (int x = 0; x < lWidth; x++) {
				if (pGray[y * lWidth + x] != 0)
					iCount++;
			}
		}

		return iCount;
	}

	/**
	 * Sets the RGB pixel to a fixed colour constant wherever the mask is exactly 255. All other
	 * pixels stay as they are.
	 */
	public void PaintWhite2Green(Image pMask, Image pImage) {
		short[] pData = pMask.mpGray;
		int[] pMaskedData = pImage.mpRGB;
		int Pixels = pMask.mArea;

		for (int i = 0; i < Pixels; i++)
			if (pData[i] == 255)
				pMaskedData[i] = -16711936;

	}

	/**
	 * Returns the scalar projection of (f[0],f[1],f[2]) onto the direction (f[3],f[4],f[5]), that
	 * is the dot product divided by the second vector's length. (1,2,3) onto (0,0,2) gives 6 / 2 =
	 * 3.
	 */
	public float Projection(float f[]) {
		float result;
		result = (float) ((f[0] * f[3] + f[1] * f[4] + f[2] * f[5]) / (Math
				.sqrt(f[3] * f[3] + f[4] * f[4] + f[5] * f[5])));
		return result;
	}

	

	/**
	 * Cross-shaped colour median. For each unmasked interior pixel, it gathers nIterations pixels
	 * to the left, right, above and below plus the centre (4*nIterations+1 samples), takes the
	 * median of red, green and blue separately, and repacks them with alpha 255. Masked pixels and
	 * the border keep the copied source.
	 */
	public void MedianCrossColor(Image pSource, Image pMask, Image pResult,
			int nIterations, int nOffset) {
		int Line = pSource.mWidth;
		int ROW = pSource.mHeight;

		short[] r, g, b;
		// With nIterations 2 this gives 9 samples, and the median is the sorted element at index
		// 4.
		int nIndex = 4 * nIterations + 1;

		r = new short[nIndex + 1];
		g = new short[nIndex + 1];
		b = new short[nIndex + 1];

		int[] sPixelPos = (int[]) pSource.mpRGB;
		int[] sZeroPos = (int[]) pResult.mpRGB;
		short[] pMaskData = pMask.mpGray;
		int RMP, RPP, RPMP, RPPP; // register positions
		int Pos;

		int nPixel = sPixelPos.length; // copy with original data
		System.arraycopy(sPixelPos, 0, sZeroPos, 0, nPixel);

		for (int i = nIterations; i < ROW - nIterations; i++) {
			for (int j = nIterations; j < Line - nIterations; j++) {
				Pos = i * Line + j;

				// check if masked pixels, if 0, that is,it is not masked
				// pixels , execute the following code
				if (pMaskData[Pos] == 0) {

					// calculate lenth and capture pixels offset.
					for (int k = 0; k < nIterations; k++) {
						// Distances run from 1 to nIterations, so the arms reach nIterations
						// pixels. The row loops keep a border of nIterations, so Pos
						// +/- (k+1)*Line stays inside the image.
						RMP = Pos - (k + 1); // L (L-1)(L-2)
						RPP = Pos + (k + 1); // R (R+!)(R+2)
						RPMP = Pos - (k + 1) * Line; // U (U-1)(U-2)
						RPPP = Pos + (k + 1) * Line; // D (D+1)(D+2)

						r[0 + k * 4] = (short) ((sPixelPos[RMP] >> 16) & 0xFF);
						g[0 + k * 4] = (short) ((sPixelPos[RMP] >> 8) & 0xFF);
						b[0 + k * 4] = (short) (sPixelPos[RMP] & 0xFF);

						r[1 + k * 4] = (short) ((sPixelPos[RPP] >> 16) & 0xFF);
						g[1 + k * 4] = (short) ((sPixelPos[RPP] >> 8) & 0xFF);
						b[1 + k * 4] = (short) ((sPixelPos[RPP]) & 0xFF);

						r[2 + k * 4] = (short) ((sPixelPos[RPMP] >> 16) & 0xFF);
						g[2 + k * 4] = (short) ((sPixelPos[RPMP] >> 8) & 0xFF);
						b[2 + k * 4] = (short) (sPixelPos[RPMP] & 0xFF);

						r[3 + k * 4] = (short) ((sPixelPos[RPPP] >> 16) & 0xFF);
						g[3 + k * 4] = (short) ((sPixelPos[RPPP] >> 8) & 0xFF);
						b[3 + k * 4] = (short) (sPixelPos[RPPP] & 0xFF);
					}

					r[4 * nIterations] = (short) ((sPixelPos[Pos] >> 16) & 0xFF);
					g[4 * nIterations] = (short) ((sPixelPos[Pos] >> 8) & 0xFF);
					b[4 * nIterations] = (short) (sPixelPos[Pos] & 0xFF);

					// Each channel is sorted separately, so the result can combine channels from
					// different neighbours.
					int FinalR = FindMedian(r, nIndex, nOffset);
					int FinalG = FindMedian(g, nIndex, nOffset);
					int FinalB = FindMedian(b, nIndex, nOffset);

					sZeroPos[Pos] = 0xFF000000 | FinalR << 16 | FinalG << 8
							| FinalB;

				}
			}
		}

	}

	/**
	 * Fills a full-size result from a source half as wide and half as high. Each unmasked mask
	 * pixel (j, i) maps to source point (j/2, i/2) and takes the per-channel median of the cross
	 * around it. Masked pixels of the result are not written.
	 */
	public void MedianCrossColor_Quarter(Image pSource, Image pMask,
			Image pResult, int nIterations, int nOffset) {
		int Line = pMask.mWidth;
		int ROW = pMask.mHeight;

		short[] r, g, b;
		int nIndex = 4 * nIterations + 1;

		r = new short[nIndex];
		g = new short[nIndex];
		b = new short[nIndex];

		int[] sPixelPos = (int[]) pSource.mpRGB;
		int[] sZeroPos = (int[]) pResult.mpRGB;
		short[] pMaskData = pMask.mpGray;

		// Pos is the position in the mask image, CopyPos the position in
		// the half-size source image
		int Pos;

		int ArrayI;
		int HalfLen;
		int CopyPos;

		int nLen = nIterations * 4 + 1;

		int[] sDrawPos = new int[nLen];
		int[] sDrawRow = new int[nLen];
		int sDraw = 0;
		int sDrawEnd = 0;

		// Builds the cross-shaped offset table for distances 1 to nIterations (four entries
		// per distance), then adds the centre. That gives 4*nIterations+1 entries: for
		// nIterations 3 that is 13 entries, as many as r, g and b hold.
		for (int k = 1; k <= nIterations; k++) {
			// add '-k' to length position
			sDrawPos[sDraw] = -k;
			sDrawPos[sDraw + 1] = k;
			sDrawPos[sDraw + 2] = 0;
			sDrawPos[sDraw + 3] = 0;

			// add '-k' to lenth position
			sDrawRow[sDraw] = 0;
			sDrawRow[sDraw + 1] = 0;
			sDrawRow[sDraw + 2] = -k;
			sDrawRow[sDraw + 3] = k;

			sDraw += 4;
		}

		sDrawRow[sDraw] = 0;
		sDrawPos[sDraw] = 0;
		sDraw += 1;
		sDrawEnd = sDraw;

		// The source row length is half the mask width, so a mask 640 wide reads a source 320
		// wide.
		HalfLen = Line / 2;

		for (int i = 0; i < ROW; i++) {
			for (int j = 0; j < Line; j++) {
				Pos = i * Line + j;

				if (pMaskData[Pos] == 0) {
					int nHalfX = j / 2;
					int nHalfY = i / 2;
					ArrayI = nIndex;

					for (int k = 0; k < sDrawEnd; k++) {
						int nPosX = nHalfX + sDrawPos[k];
						int nPosY = nHalfY + sDrawRow[k];

						// Cross samples outside the half-size image are dropped. Each one dropped
						// lowers ArrayI, so the median covers only the samples kept.
						if (nPosX >= 0 && nPosX < HalfLen && nPosY >= 0
								&& nPosY < ROW / 2) {
							CopyPos = nPosY * HalfLen + nPosX;
							// Subtracting the number of samples dropped so far packs kept samples
							// from slot 0 upward. If the left sample at k 0 is dropped, the right
							// sample at k 1 goes into slot 0.
							r[k - (nIndex - ArrayI)] = (short) ((sPixelPos[CopyPos] >> 16) & 0xFF);
							g[k - (nIndex - ArrayI)] = (short) ((sPixelPos[CopyPos] >> 8) & 0xFF);
							b[k - (nIndex - ArrayI)] = (short) ((sPixelPos[CopyPos]) & 0xFF);
						} else {
							ArrayI--;
						}
					}

					int Rr = FindMedian(r, ArrayI, nOffset);
					int Gg = FindMedian(g, ArrayI, nOffset);
					int Bb = FindMedian(b, ArrayI, nOffset);

					sZeroPos[Pos] = 0xFF000000 | Rr << 16 | Gg << 8 | Bb;

				}
			}
		}

	}

	/**
	 * Sharpens by subtracting a blurred copy. The blur comes from scaling to a quarter size,
	 * applying 3x3, 3x3 and 7x7 box filters, and scaling back up. SubImages then writes source *
	 * 0.9/(1-t) - blur * 0.9t/(1-t), clamped. The two factors differ by 0.9, so a flat area where
	 * source equals blur comes out at 90 percent of its value, and differences from the blur are
	 * amplified.
	 */
	public void UnsharpMF(Image pSourceImage, Image pImageTarget, float treshold) {
		int Line = pSourceImage.mWidth;
		int ROW = pSourceImage.mHeight;

		double dLookup;
		double dInvLookup;
		float OneMinThr;

		// Image Processing
		Image LowpassFiltered = new Image();
		Image LowpassFiltered2 = new Image();

		int ResizeLine = (int) (((double) Line) * 0.25);
		int ResizeROW = (int) (((double) ROW) * 0.25);

		Image SourceImage = new Image();

		SourceImage.CreateImage(ResizeLine, ResizeROW, true);
		double dScale1;
		double dScale2;
		// The ratio is taken from the truncated size rather than 0.25 itself. Width 642 gives 160
		// and a ratio of 160/642.
		dScale1 = (double) ResizeLine;
		dScale1 /= (double) Line;
		dScale2 = (double) ResizeROW;
		dScale2 /= (double) ROW;
		Scaling(pSourceImage, SourceImage, dScale1, dScale2, true);

		LowpassFiltered.CreateFromImage(SourceImage);

		// The passes alternate source and target, so each reads the previous result and the final
		// blur ends up in LowpassFiltered.
		AverageFilter(SourceImage, LowpassFiltered, 3, 3);
		AverageFilter(LowpassFiltered, SourceImage, 3, 3);
		AverageFilter(SourceImage, LowpassFiltered, 7, 7);

		// Scale the low-pass image back to the source size
		LowpassFiltered2.CreateFromImage(pSourceImage);
		dScale1 = (double) Line;
		dScale1 /= (double) ResizeLine;
		dScale2 = (double) ROW;
		dScale2 /= (double) ResizeROW;
		Scaling(LowpassFiltered, LowpassFiltered2, dScale1, dScale2, true);

		// Clamping t to 0.01..0.99 keeps 1 - t away from zero. At t 0.5 the factors are 1.8 and
		// 0.9, so source 100 with blur 90 gives 180 - 81 = 99.
		if (treshold < 0.01)
			treshold = (float) 0.01;
		else if (treshold > 0.99)
			treshold = (float) 0.99;

		OneMinThr = (1 - treshold);

		dLookup = 0.9 / (OneMinThr);
		dInvLookup = (treshold * 0.9) / (OneMinThr);

		// SubImages
		SubImages(pSourceImage, LowpassFiltered2, pImageTarget,
				(float) dLookup, (float) dInvLookup);
	}

	public void SubImages(Image pImageA, Image pImageB, Image pImageResult,
			float nFactor1, float nFactor2) {

		// Writes clamp(A * nFactor1 - B * nFactor2) per pixel, over pImageA.mArea pixels.
		short[] pSource1 = pImageA.mpGray;
		short[] pSource2 = pImageB.mpGray;
		short[] pResult = pImageResult.mpGray;

		for (int i = 0; i < pImageA.mArea; i++) {
			pResult[i] = MINMAX((pSource1[i] * nFactor1)
					- (pSource2[i] * nFactor2));
		}
	}

	public void Median(Image pImageSource, Image pImageResult, int FilterX,
			int FilterY) {
		// Median filter over a window of 2*(FilterX/2)+1 by 2*(FilterY/2)+1 for every interior
		// pixel. The border keeps the copied source.
		short[] sData = new short[(FilterX + 1) * (FilterY + 1)];
		int nHalfRank = FilterX / 2;
		int nHalfFilter = FilterY / 2;

		short[] pSource = pImageSource.mpGray;
		short[] pResult = pImageResult.mpGray;
		int Line = pImageSource.mWidth;
		int ROW = pImageSource.mHeight;
		int nPixel;
		int Pos;
		int Counter;
		int TempPos;

		nPixel = pSource.length;
		System.arraycopy(pSource, 0, pResult, 0, nPixel);

		for (int i = nHalfFilter; i < ROW - nHalfFilter; i++) {
			for (int j = nHalfRank; j < Line - nHalfRank; j++) {
				Counter = 0;

				for (int x = 0 - nHalfFilter; x <= nHalfFilter; x++) {
					for (int y = 0 - nHalfRank; y <= nHalfRank; y++) {
						TempPos = (i + x) * Line + (j + y);
						sData[Counter] = pSource[TempPos];
						Counter++;
					}
				}

				Pos = i * Line + j;
				pResult[Pos] = FindMedian(sData, FilterX * FilterY, 0);

			}
		}

	}

	/**
	 * Otsu's method. From the normalised histogram it builds the cumulative probability omega and
	 * the cumulative first moment mu, then picks the level i that maximises omega * (1 - omega) *
	 * (meanBelow - meanAbove)^2. Level i counts as part of the lower class.
	 */
	public short GetOtsuThreshold(Image pImageSource) {
		short[] image = pImageSource.mpGray;
		int Line = pImageSource.mWidth;
		int ROW = pImageSource.mHeight;

		int MaxRange = 256;
		float[] hist = new float[MaxRange];
		float[] omega = new float[MaxRange];
		float[] mu = new float[MaxRange];

		float m = (float) (Line * ROW);

		// Initialization of hist,omega,mu vector
		for (int i = 0; i < m; i++)
			hist[image[i]]++;

		// normalisation of histogram to normalised Histogram
		for (int i = 0; i < MaxRange; i++)
			hist[i] /= m;

		omega[0] = hist[0];
		int CurrentLevel = 1;
		int PreviousLevel = 0;
		mu[0] = 0;
		for (int i = 1; i < MaxRange; i++) {
			CurrentLevel = i;
			PreviousLevel = i - 1;
			omega[i] = omega[PreviousLevel] + hist[CurrentLevel];
			mu[i] = mu[PreviousLevel] + (i * (hist[CurrentLevel]));
		}

		float muT = mu[MaxRange - 1];

		float dMaxSigmma = 0;
		short nIndexThreshold = 0;

		for (int i = 0; i < MaxRange; i++) {
			if (omega[i] != 0) {
				float fOmegaRest = 1 - omega[i];

				if (fOmegaRest == 0) {
					// Once 1 - omega is exactly zero, no pixels lie above level i, so the best
					// level so far is returned.
					return nIndexThreshold;
				}

				// between-class variance
				float fMeanDiff = mu[i] / omega[i] - (muT - mu[i]) / fOmegaRest;
				float sigma_b_squared = omega[i] * fOmegaRest * fMeanDiff
						* fMeanDiff;

				if (dMaxSigmma < sigma_b_squared) {
					nIndexThreshold = (short) i;
					dMaxSigmma = sigma_b_squared;
				}
			}
		}

		return nIndexThreshold;
	}

	/**
	 * Adds nInc to the Otsu level and sets pixels at or above the result to 255 and the rest to 0.
	 * With Otsu 50 and nInc 10, pixels of 60 or more become white. Returns the shifted level.
	 */
	public short OtsuThreshold(Image pGraySource, Image pResult, int nInc) {
		short[] pSourceImage = pGraySource.mpGray;
		short[] pThresholdImage = pResult.mpGray;

		int nArea = (int) (pGraySource.mWidth * pGraySource.mHeight);
		short nIndexThreshold = GetOtsuThreshold(pGraySource);
		nIndexThreshold += nInc;

		for (int i = 0; i < nArea; i++)
			pThresholdImage[i] = (short) (pSourceImage[i] >= nIndexThreshold ? 255
					: 0);

		return nIndexThreshold;
	}

	/**
	 * Mixes each channel as nRatio * A + (1 - nRatio) * B, truncates, adds nCalibration and clamps
	 * to 0..255 before repacking with Image.GetRGBValue. nRatio 0.25 with channel values 200 and
	 * 100 gives 50 + 75 = 125, and calibration 5 makes it 130.
	 */
	public int BlendColor(int nColorA, int nColorB, float nRatio, int nCalibration) {
		return Image.GetRGBValue(
				MINMAX((int) (nRatio * Image.GetRValue(nColorA)
						+ (1 - nRatio) * Image.GetRValue(nColorB))
						+ nCalibration),
				MINMAX((int) (nRatio * Image.GetGValue(nColorA)
						+ (1 - nRatio) * Image.GetGValue(nColorB))
						+ nCalibration),
				MINMAX((int) (nRatio * Image.GetBValue(nColorA)
						+ (1 - nRatio) * Image.GetBValue(nColorB))
						+ nCalibration));
	}

	// Blend Colorful Wrichkle With Alpha Value
	public boolean BlendColorImageWrinkle(Image pImageGray,
			Image pImageSource, short nGrayThreshold) {
		// Tints the ARGB image where the gray map is dark and scores each column, then compares
		// two columns. Gray values strictly between threshold - 20 and the threshold gain 50 red
		// and lose 10 green and blue. Values at or below threshold - 20 gain 30 red and lose 10
		// blue. Pixels within 3 of the border are skipped.
		int Line = pImageGray.mWidth;
		int ROW = pImageGray.mHeight;

		short[] pGraySource = pImageGray.mpGray;
		int[] pAlphaSource = (int[]) pImageSource.mpRGB;// Pointer ARGB

		float[] fTop = new float[Line];
		boolean bBlend;

		int nTop;
		int nBottom;

		for (int x = 3; x < Line - 3; x++) {
			int nSum = 0;
			for (int y = 3; y < ROW - 3; y++) {
				// Get source pixel
				short nR, nG, nB;
				nR = (short) ((pAlphaSource[(y) * Line + x] >> 16) & 0xFF);
				nG = (short) ((pAlphaSource[(y) * Line + x] >> 8) & 0xFF);
				nB = (short) ((pAlphaSource[(y) * Line + x]) & 0xFF);

				if (pGraySource[(y) * Line + x] < nGrayThreshold
						&& pGraySource[(y) * Line + x] > nGrayThreshold - 0x14) {
					// Near-band pixels add (255 - gray) once to the column sum. The darker band
					// below weights it by 40, 30, 20 or 5 for gray under 80, under 90, under 100
					// or above.
					nSum += (0xFF - pGraySource[(y) * Line + x]) * 0x1;

					// Shadow Color
					nR += 0x32;
					nG -= 0xA;
					nB -= 0x0A;

					// MINMAX clamps each shifted channel to 0..255, so red 230 plus 50 stays at
					// 255.
					nR = MINMAX(nR);
					nG = MINMAX(nG);
					nB = MINMAX(nB);

					pAlphaSource[(y) * Line + x] = (0xFF << 24
							| nR << 16 | nG << 8 | nB);
				}

				else if (pGraySource[(y) * Line + x] <= nGrayThreshold - 0x14) {

					if (pGraySource[y * Line + x] < 0x50) {
						nSum += (0xFF - pGraySource[(y) * Line + x]) * 0x28;
					} else if (pGraySource[y * Line + x] < 0x5A) {
						nSum += (0xFF - pGraySource[(y) * Line + x]) * 0x1E;
					} else if (pGraySource[y * Line + x] < 0x64) {
						nSum += (0xFF - pGraySource[(y) * Line + x]) * 0x14;
					} else {
						nSum += (0xFF - pGraySource[(y) * Line + x]) * 0x5;
					}

					nR += 0x1E;
					nB -= 0x0A;

					nR = MINMAX(nR);
					nG = MINMAX(nG);
					nB = MINMAX(nB);

					pAlphaSource[(y) * Line + x] = (0xFF << 24
							| nR << 16 | nG << 8 | nB);
				}

			}
			fTop[x] = nSum;

		}

		// Final decision
		// fTop[i] = Protocyline
		nTop = Line - 20;
		nBottom = 20;

		// Returns false when column Line-20 has a larger sum than column 20, and true otherwise,
		// including when they are equal.
		if (fTop[nTop] > fTop[nBottom]) {
			bBlend = false;
		} else {
			bBlend = true;
		}

		return bBlend;
	}

	// Blend the pore mask with the background color
	public void BlendColorImagePoreInnisfree(Image pImageGray,
			Image pImageSource, short nGrayThreshold, int clrBackground) {
		// Overwrites with clrBackground each pixel at least 3 from the border whose gray value is
		// at or below nGrayThreshold. The outer loop walks columns and the inner loop walks rows.
		int Line = pImageGray.mWidth;
		int ROW = pImageGray.mHeight;

		int[] pAlphaSource = (int[]) pImageSource.mpRGB;
		short[] pGraySource = pImageGray.mpGray;
		int nPos = 0;

		for (int j = 0 + 3; j < (Line - 3); j++) {
			for (int i = 0 + 3; i < (ROW - 3); i++) {
				nPos = i * Line + j;

				if (pGraySource[nPos] <= nGrayThreshold) {
					pAlphaSource[nPos] = clrBackground;
				}
			}
		}

	}

	// Blend Colorful Wrichkle With Stypose Mask
	public boolean BlendColorImageWrinkleNivea(Image pImageGray,
			Image pImageSource, short nGrayThreshold) {
		// Uses the same bands and column scoring as BlendColorImageWrinkle, but paints both bands
		// with one fixed ARGB constant instead of shifting the channels.
		int Line = pImageGray.mWidth;
		int ROW = pImageGray.mHeight;

		short[] pGraySource = pImageGray.mpGray;
		int[] pAlphaSource = (int[]) pImageSource.mpRGB;// Pointer ARGB

		float[] fTop = new float[Line];
		boolean bBlend;

		int nTop;
		int nBottom;

		for (int x = 3; x < Line - 3; x++) {
			int nSum = 0;
			for (int y = 3; y < ROW - 3; y++) {

				if (pGraySource[(y) * Line + x] < nGrayThreshold
						&& pGraySource[(y) * Line + x] > nGrayThreshold - 0x14) {
					nSum += (0xFF - pGraySource[(y) * Line + x]) * 0x1;
					pAlphaSource[(y) * Line + x] = 0xFF4174C6;
				}

				else if (pGraySource[(y) * Line + x] <= nGrayThreshold - 0x14) {

					if (pGraySource[y * Line + x] < 0x50) {
						nSum += (0xFF - pGraySource[(y) * Line + x]) * 0x28;
					} else if (pGraySource[y * Line + x] < 0x5A) {
						nSum += (0xFF - pGraySource[(y) * Line + x]) * 0x1E;
					} else if (pGraySource[y * Line + x] < 0x64) {
						nSum += (0xFF - pGraySource[(y) * Line + x]) * 0x14;
					} else {
						nSum += (0xFF - pGraySource[(y) * Line + x]) * 0x5;
					}

					pAlphaSource[(y) * Line + x] = 0xFF4174C6;
				}

			}
			fTop[x] = nSum;

		}

		// Final decision
		// fTop[i] = Protocyline
		nTop = Line - 20;
		nBottom = 20;

		if (fTop[nTop] > fTop[nBottom]) {
			bBlend = false;
		} else {
			bBlend = true;
		}

		return bBlend;
	}


	/**
	 * Scores columns the same way as BlendColorImageWrinkle but leaves the near band unpainted.
	 * Only pixels at or below threshold - 20 are set, to 0xFF000000.
	 */
	public boolean BlendColorImageWrinkleInnisfree(Image pImageGray,
			Image pImageSource, short nGrayThreshold) {
		int Line = pImageGray.mWidth;
		int ROW = pImageGray.mHeight;

		short[] pGraySource = pImageGray.mpGray;
		int[] pAlphaSource = (int[]) pImageSource.mpRGB;// Pointer ARGB

		float[] fTop = new float[Line];
		boolean bBlend;

		int nTop;
		int nBottom;

		for (int x = 3; x < Line - 3; x++) {
			int nSum = 0;
			for (int y = 3; y < ROW - 3; y++) {

				if (pGraySource[(y) * Line + x] < nGrayThreshold
						&& pGraySource[(y) * Line + x] > nGrayThreshold - 0x14) {
					nSum += (0xFF - pGraySource[(y) * Line + x]) * 0x1;
				}

				else if (pGraySource[(y) * Line + x] <= nGrayThreshold - 0x14) {

					if (pGraySource[y * Line + x] < 0x50) {
						nSum += (0xFF - pGraySource[(y) * Line + x]) * 0x28;
					} else if (pGraySource[y * Line + x] < 0x5A) {
						nSum += (0xFF - pGraySource[(y) * Line + x]) * 0x1E;
					} else if (pGraySource[y * Line + x] < 0x64) {
						nSum += (0xFF - pGraySource[(y) * Line + x]) * 0x14;
					} else {
						nSum += (0xFF - pGraySource[(y) * Line + x]) * 0x5;
					}

					pAlphaSource[(y) * Line + x] = 0xFF000000;

				}

			}
			fTop[x] = nSum;

		}

		// Final decision
		// fTop[i] = Protocyline
		nTop = Line - 20;
		nBottom = 20;

		if (fTop[nTop] > fTop[nBottom]) {
			bBlend = false;
		} else {
			bBlend = true;
		}

		return bBlend;
	}

	/**
	 * Returns the first level from 1 upward whose cumulative share of pixels is greater than
	 * dLessPercent percent. With 30, that is the first level where more than 30 percent of pixels
	 * lie at or below it. Level 0 is never returned, and if no level qualifies the default 128 is
	 * kept.
	 */
	public short GetThresholdCDF(Image pGraySource, double dLessPercent) {
		int Line = pGraySource.mWidth;
		int ROW = pGraySource.mHeight;

		int nMaxRank = 256;
		double[] hist = new double[nMaxRank];
		double[] omega = new double[nMaxRank];

		int m = (int) (Line * ROW);
		short[] image = pGraySource.mpGray;
		short tmpThresholdValue;

		// Initialization of hist,omega vector
		for (int i = 0; i < m; i++)
			hist[(int) image[i]]++;

		// normalisation of histogram to normalised Histogram
		for (int i = 0; i < nMaxRank; i++)
			hist[i] /= m;

		omega[0] = hist[0];

		dLessPercent /= 100;
		tmpThresholdValue = 128;
		// first level whose cumulative share exceeds the given percentage
		for (int i = 1; i < nMaxRank; i++) {
			omega[i] = omega[i - 1] + hist[i];
			if (dLessPercent < omega[i]) {
				tmpThresholdValue = (short) i;
				break;
			}
		}

		return tmpThresholdValue;
	}

	/**
	 * Finds the level with GetThresholdCDF, binarises with ThresholdImage (below the level gives
	 * 0, otherwise 255) and returns the level.
	 */
	public short ThresholdCDF(Image pGraySource, Image pResult,
			double dLessPercent) {
		short tmpThresholdValue = 0;

		// Get Threshold value from function
		tmpThresholdValue = GetThresholdCDF(pGraySource, dLessPercent);

		ThresholdImage(pGraySource, pResult, tmpThresholdValue);

		return tmpThresholdValue;
	}

	/**
	 * Gray version of the cross median. For each unmasked interior pixel it takes the median of
	 * nIterations pixels in each of the four directions plus the centre. With nIterations 1 that
	 * is 5 samples, and the third smallest is chosen. Masked pixels and the border keep the copied
	 * source.
	 */
	public void MedianCross(Image pImageSource, Image pMask,
			Image pImageResult, int nIterations, int nOffset) {

		int nLen = (nIterations * 4) + 2;
		int Line = pImageSource.mWidth;
		int ROW = pImageSource.mHeight;

		short[] sData = new short[nLen];

		short[] pSource = pImageSource.mpGray;
		short[] pResult = pImageResult.mpGray;
		short[] pMaskData = pMask.mpGray;
		int nPixel;
		int Pos;
		int Pos2Temp;
		int Pos3Temp;

		nPixel = pSource.length;
		System.arraycopy(pSource, 0, pResult, 0, nPixel);

		// left-to-right

		for (int i = nIterations; i < ROW - nIterations; i++) {
			for (int j = nIterations; j < Line - nIterations; j++) {
				Pos = (i * Line) + j;
				if (pMaskData[Pos] == 0) {
					for (int k = 0; k < nIterations; k++) {
						Pos2Temp = ((i * Line)) + (j - (k + 1));
						Pos3Temp = ((i * Line)) + (j + (k + 1));
						int Pos4Temp = Pos - (k + 1) * Line;
						int Pos5Temp = Pos + (k + 1) * Line;

						sData[0 + k * 4] = pSource[Pos2Temp];
						sData[1 + k * 4] = pSource[Pos3Temp];
						sData[2 + k * 4] = pSource[Pos4Temp];
						sData[3 + k * 4] = pSource[Pos5Temp];
					}

					sData[4 * nIterations] = pSource[Pos];

					pResult[Pos] = FindMedian(sData, 4 * nIterations + 1, nOffset);
				}
			}
		}
	}

	/**
	 * For 0/255 images, picks whichever of 0 and 255 occurs more often in the window, with ties
	 * going to 0. Only bins 0 and 255 are reset for each window, so the input must contain only
	 * those two values. The result's border is not written, since no copy is made first.
	 */
	public void OilPaintingBinary(Image pImageSource, Image pImageResult,
			int nScope) {
		int Line = pImageSource.mWidth;
		int ROW = pImageSource.mHeight;

		short[] pSource = pImageSource.mpGray;
		short[] pResult = pImageResult.mpGray;

		int Pos;
		int nHalf = nScope >> 1;
		int nHistogram[] = new int[256];

		for (int i = nHalf; i < ROW - nHalf; i++) {
			for (int j = nHalf; j < Line - nHalf; j++) {
				nHistogram[255] = nHistogram[0] = 0;
				Pos = ((i) * Line) + j;

				for (int x = -nHalf; x <= nHalf; x++) {
					for (int y = -nHalf; y <= nHalf; y++) {
						nHistogram[pSource[Pos + (x * Line) + y]]++;
					}
				}

				int nMaxVaule = 0;
				if (nHistogram[0] >= nHistogram[255])
					nMaxVaule = 0;
				else
					nMaxVaule = 255;

				pResult[Pos] = (short) nMaxVaule;
			}
		}
	}

	/**
	 * Clamps to 0..255 and then truncates, so 12.7 gives 12, -3 gives 0 and 300 gives 255.
	 */
	public short MINMAX(double dValue) {
		if (dValue < 0)
			dValue = 0;
		else if (dValue > 255)
			dValue = 255;

		return (short) dValue;
	}

}
