/*
 * Hosts an OpenGLESRenderer and feeds it images decoded from files, either one path from an Intent
 * extra or an original and a result path given directly. Decoded bitmaps are copied into Image
 * pixel arrays and handed to the renderer, which builds its mesh when the surface is created, so
 * an Init method should run before that. Drag gestures then tilt the model and move the eye, with
 * the changes queued onto the GL thread.
 */
package com.lib.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class OpenGLESView extends GLSurfaceView{
	private OpenGLESRenderer _renderer = null;           // 声明我们的渲染类对象引用
	private float _x = 0.0f, _y = 0.0f;         // 记录触摸的移动坐标

	private Bitmap mOrgbmp = null;
	private Bitmap mResbmp = null;
	
	public String m_sDiagnosisImage;		// 원본 이미지
	public String m_sDiagnosisImageR;		// 분석 결과 이미지
	
	Image originalimg = null;
	Image resultimg = null;
	
	public OpenGLESView(Context context){
		super(context);
		
		if(_renderer == null){
			_renderer = new OpenGLESRenderer();        // 创建渲染类的对象
		}
		
		setRenderer(_renderer);            // 设置渲染器开始驱动我们的渲染工作
	}
	
	public void InitbyIntent(Intent intent) {
		m_sDiagnosisImage = intent.getStringExtra("Diag_file");
		// Only the original image is passed here, so it is decoded on its own and originalimg
		// stays null if that file fails to decode.
		mOrgbmp = BitmapFactory.decodeFile(m_sDiagnosisImage);
		if(mOrgbmp != null) {
			originalimg = new Image( mOrgbmp.getWidth(), mOrgbmp.getHeight(), false );
			mOrgbmp.getPixels( originalimg.mpRGB, 0, originalimg.mWidth, 0,0, originalimg.mWidth, originalimg.mHeight);
		}
		if(originalimg != null) {
			_renderer.setImage(originalimg);
		}
	}
	public void InitbyFilePath(String sorg, String sres) {
		m_sDiagnosisImage = sorg;
		m_sDiagnosisImageR = sres;
		// LoadImage sets originalimg and resultimg only when both files decode; otherwise
		// originalimg keeps its earlier value and, if that is null, the renderer gets no image.
		LoadImage();
		if(originalimg != null) {
			_renderer.setImage2(originalimg, resultimg);
		}
	}
	@Override  
	public boolean onTouchEvent(MotionEvent e) {    
		if(e.getAction() == MotionEvent.ACTION_DOWN){
			_x = e.getX();            // 记录Touch Down时的x坐标
			_y = e.getY();            // 记录Touch Down时的y坐标
		}
		if(e.getAction() == MotionEvent.ACTION_MOVE){
			// Screen Y grows downward, so dragging up gives a positive yDiff: moving up 10 pixels
			// adds 10 degrees to _xAngle, and dragging right 20 pixels raises _eyeDist from -850
			// to -830, bringing the eye closer.
			final float xDiff = _x - e.getX();            // 计算x坐标的移动分量
			final float yDiff = _y - e.getY();            // 计算y坐标的移动分量
			 
			// 将事件响应放入OpenGL线程队列，确保该事件在OpenGL线程中被响应
			// queueEvent接口由父类提供
			queueEvent(new Runnable(){            
				public void run(){                
					if(_renderer != null){   
						_renderer.setXAngle(_renderer.getXAngle()+yDiff);
						_renderer._eyeDist -= xDiff;
					}            
				}        
			});            
			_x = e.getX();            // 当手指在屏幕移动时会有一系列MotionEvent.ACTION_MOVE的事件，这里记录该事件发生时x坐标在此事件开始的偏移
			_y = e.getY();            // 当手指在屏幕移动时会有一系列MotionEvent.ACTION_MOVE的事件，这里记录该事件发生时y坐标在此事件开始的偏移
		}
		// Every event is consumed, so the view keeps receiving the MOVE events of the gesture
		// after DOWN.
		return true;                
	}
	
	public void LoadImage(){
		mOrgbmp = BitmapFactory.decodeFile(m_sDiagnosisImage);
		mResbmp = BitmapFactory.decodeFile(m_sDiagnosisImageR);
		// Both files must decode; if either fails, neither Image is built.
		if( mOrgbmp==null || mResbmp==null ) return;
		
		originalimg = new Image( mOrgbmp.getWidth(), mOrgbmp.getHeight(), false );
		// getPixels copies packed ARGB ints row by row with the width as stride, the layout the
		// renderer indexes as x + y*width.
		mOrgbmp.getPixels( originalimg.mpRGB, 0, originalimg.mWidth, 0,0, originalimg.mWidth, originalimg.mHeight);

		resultimg = new Image( mResbmp.getWidth(), mResbmp.getHeight(), false );
		mResbmp.getPixels( resultimg.mpRGB, 0, resultimg.mWidth, 0,0, resultimg.mWidth, resultimg.mHeight);
		
	}
}
