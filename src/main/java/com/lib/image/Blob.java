/*
 * Collects the pixels of one region, keeping its point list, half-open bounding rectangle and
 * gray-level minimum, maximum and sum as AddPoint is called. The Check methods then test the
 * region against size, point-count, gray, shape and image-border limits. A rejection in the size,
 * shape or border checks clears macitve, so after a chain of checks it tells whether the region
 * survived.
 */
package com.lib.image;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.Vector;

public class Blob {
	public int mlabel;
	public boolean macitve ;
	public Vector<Point> mptarray ;
	public Rect mrect ;

	/**
	 * These start inverted so that the first gray value passed to AddPoint replaces both.
	 */
	public int m_nGrayMin ;
	public int m_nGrayMax ;
	public double m_nGraySum ;

	public Blob(){
		mlabel = 0;
		macitve = true;

		mptarray = new Vector<Point>();
		mrect = new Rect(0,0,0,0);
		m_nGrayMin = 255;
		m_nGrayMax = 0;
		m_nGraySum = 0;
	}

	public void AddPoint(Point pt, int nGray)
	{
		mptarray.add(pt);
		// A lone point at (3,4) gives left 3, top 4, right 4, bottom 5, so width and height count
		// pixels.
		if( !mrect.contains(pt.x, pt.y) )
		{
			if( mptarray.size() == 1 ) {
				macitve = true;
				mrect.set(pt.x, pt.y, pt.x+1, pt.y+1);
			}
			else
			{
				if( mrect.left > pt.x )			mrect.left = pt.x;
				else if( mrect.right < (pt.x+1) )	mrect.right = pt.x+1;

				if( mrect.top > pt.y )			mrect.top = pt.y;
				else if( mrect.bottom < (pt.y+1) )	mrect.bottom = pt.y + 1;
			}
		}

		// A negative gray only skips the gray statistics; the point still counts toward the size
		// and the GetGrayAverage divisor.
		if( nGray > -1 )
		{
			if (m_nGrayMax < nGray) m_nGrayMax = nGray;
			if (m_nGrayMin > nGray)	m_nGrayMin = nGray;
			m_nGraySum += nGray;
		}
	}

	public void ResetBlob()
	{
		mptarray.removeAllElements();
		mrect.setEmpty();
		mlabel = 0;
		macitve = false;
	}
	public boolean CheckSizeSmall( int nWidth, int nHeight, boolean bBoth )
	{
		if( bBoth )
		{
			if( mrect.width() > nWidth && mrect.height() > nHeight ) return true;
		}
		else
		{
			if( mrect.width() > nWidth || mrect.height() > nHeight ) return true;
		}

		macitve = false;
		return false;
	}

	/**
	 * Returns 2 when the size lies between ptMin and ptMax (both dimensions if bBoth, either one
	 * otherwise) and there are at least nPoints points, 1 when width or height reaches ptMax, else
	 * 0. With ptMin (5,5), ptMax (50,50) and bBoth, a 10x60 box gives 1.
	 */
	public int CheckSizeMinMax( Point ptMin, Point ptMax, boolean bBoth, int nPoints, short nWhiteLimit )
	{
		int nPass = 0;

		boolean bChkSize = CheckSize(nPoints);

		if( bBoth )
		{
			if (mrect.width() > ptMin.x && mrect.height() > ptMin.y &&
			    mrect.width() < ptMax.x && mrect.height() < ptMax.y &&
			    bChkSize )
			{
				nPass = 2;
			}
			else if (mrect.width() >= ptMax.x || mrect.height() >= ptMax.y)
				nPass = 1;
		}
		else
		{
			if ((mrect.width() > ptMin.x || mrect.height() > ptMin.y) &&
			    (mrect.width() < ptMax.x || mrect.height() < ptMax.y) &&
			    bChkSize )
			{
				nPass = 2;
			}
			else if (mrect.width() >= ptMax.x || mrect.height() >= ptMax.y)
				nPass = 1;
		}

		if( nPass == 0 )
			this.macitve = false;

		return nPass;
	}
	public boolean CheckSize( int nLimit )
	{
		if(mptarray.size() < nLimit )
		{
			macitve = false;
			return false;
		}
		return true;
	}
	public boolean CheckGrayMin( short gray )
	{
		if( m_nGrayMin > gray || !CheckSize(25) ) return false;
		return true;
	}

	public boolean CheckShape( double dblFullness, double dblDivLimit )
	{
		int nPts = mptarray.size();
		double dblSize = GetFullness();
		// dblDiv ends as the smaller aspect ratio. For a 10x20 box with 150 points, fullness is 75
		// and dblDiv is 0.5, so 150*75*0.5/100 = 56.25 is not over 100 and the thresholds decide.
		double dblDiv = 1.0 * mrect.width() / mrect.height();
		if( dblDiv > 1.0 * mrect.height() / mrect.width() )
		{
			dblDiv = 1.0 * mrect.height() / mrect.width();
		}

		if( nPts*dblSize*dblDiv/100 > 100 )
		{
			return true;
		}
		else if( dblSize < dblFullness || dblDiv < dblDivLimit )
		{
			macitve = false;
			return false;
		}

		return true;
	}

	public boolean IsBorderOfImage( Rect rcImg )
	{
		if( rcImg.left != mrect.left && rcImg.top != mrect.top &&
	           rcImg.right != mrect.right && rcImg.bottom != mrect.bottom )
	           return false;

		macitve = false;
		return true;
	}

	public double GetGrayAverage()
	{
		if( mptarray.size() < 1 ) return 0;
		return (1.0*m_nGraySum/mptarray.size());
	}

	public int GetBlackness()
	{
		// Average gray 55 over 200 points gives (255-55)*200/10 = 4000.
		return (int)((255.0-GetGrayAverage())*mptarray.size()/10.0);
	}

	public double GetFullness()
	{
		return 100.0*mptarray.size()/(mrect.width()*mrect.height());
	}
}
