/*
 * Stores pairs of start and end points along a measured length, with a bounding rect built from
 * two corner points given in either order. addlengthxy appends a pair only when each coordinate is
 * within 10 of the last stored pair and the pair spans at least 10 along the chosen axis.
 * hairslope rewrites the entries of mptarraye2 from mptarrays2 and a direction averaged over both
 * second lists.
 */
package com.lib.image;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.Vector;

public class MeasureLength
{
	public Vector<Point> mptarrays;
	public Vector<Point> mptarraye;
	public Vector<Point> mptarrays2;
	public Vector<Point> mptarraye2;
	
	
	public Rect mrect;
	public boolean mbVertical;
	
	public MeasureLength(Point ps,Point pe)
	{
		mptarrays = new Vector<Point>();
		mptarraye = new Vector<Point>();

		mptarrays2 = new Vector<Point>();
		mptarraye2 = new Vector<Point>();
		mrect = new Rect(0, 0, 0, 0);
		if (ps.x < pe.x)
		{
			mrect.left = ps.x;
			mrect.right = pe.x;
		}
		else
		{
			mrect.left = pe.x;
			mrect.right = ps.x;
		}
		
		if (ps.y < pe.y)
		{
			mrect.top = ps.y;
			mrect.bottom = pe.y;
		}
		else
		{
			mrect.top = pe.y;
			mrect.bottom = ps.y;
		}
	}
	// Projects the start points onto the line through the first end point with the mean slope
	public void hairslope()
	{
		if(mptarrays2.size()<2) return;
		// The direction is the mean of both lists' first-to-last spans. Zero dx or dy ends early,
		// leaving the lists unchanged.
		double dx1=mptarrays2.get(mptarrays2.size()-1).x-mptarrays2.get(0).x;
		double dx2=mptarraye2.get(mptarraye2.size()-1).x-mptarraye2.get(0).x;
		
		double dx=(dx1+dx2)/2;
		
		double dy1=mptarrays2.get(mptarrays2.size()-1).y-mptarrays2.get(0).y;
		double dy2=mptarraye2.get(mptarraye2.size()-1).y-mptarraye2.get(0).y;
		double dy=(dy1+dy2)/2;
		if((dx==0)||(dy==0)) return;
		double fk1=dy/dx;
		double fk2=-1/fk1;
		// Intercept of the line with slope fk1 through the first entry of mptarraye2.
		double b=mptarraye2.get(0).y- fk1*mptarraye2.get(0).x;
		for(int i=0;i<mptarrays2.size();i++)
		{
			double dcx=mptarrays2.get(i).y;
			double dcy=mptarrays2.get(i).x;
			Point ptc=new Point(0,0);
			// Intersects that line with a line of slope fk2 through (dcy, dcx). Results are
			// truncated to int, and mptarraye2 needs at least as many entries as mptarrays2.
			ptc.x= (int) ((dcx- fk2*dcy-b)/(fk1-fk2));
			ptc.y=(int) ((dcx- fk2*dcy-b)*fk1/(fk1-fk2)+b);
			this.mptarraye2.set(i, ptc);
		}
	}
	public boolean addlengthxy(Point prs,Point pre,boolean bver)
	{
		int sl=mptarrays.size();
		// Continuity check: for the last pair (100,50)-(130,52) and the new pair
		// (104,51)-(133,60), the differences 4,1,3,8 all pass.
		if(sl>0)
		{
			Point p1=mptarrays.get(sl-1);
			Point p2=mptarraye.get(sl-1);
			int dx1=Math.abs(p1.x-prs.x);
			int dy1=Math.abs(p1.y-prs.y);
			int dx2=Math.abs(p2.x-pre.x);
			int dy2=Math.abs(p2.y-pre.y);
			if(bver)
			{
                if((dx1 > 10) || (dy1 > 10) || (dx2 > 10) || (dy2 >10))
                    return false;
			}
			else
			{
                if((dx1 > 10) || (dy1 > 10) || (dx2 > 10) || (dy2 >10))
                    return false;
			}
		}
		int dy = Math.abs(pre.y - prs.y);
		int dx = Math.abs(pre.x - prs.x);
		
		// Vertical mode needs a horizontal span of at least 10, and horizontal mode needs a
		// vertical span of at least 10.
		if(bver)
		{
			if (10 > dx) return false;
		}
		else
		{
			if (10 > dy) return false;
		}

		mptarrays.addElement(prs);
		mptarraye.addElement(pre);
		return true;
	}
}
