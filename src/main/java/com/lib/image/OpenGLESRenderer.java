/*
 * Renders an image as a lit 3D relief with fixed-function OpenGL ES: each sampled pixel's gray
 * value sets a vertex height and its RGB sets the vertex colour. setImage or setImage2 must run
 * before onSurfaceCreated, because that callback calls InitHeightMap, which fills marrVertexArray
 * with one vertex and colour buffer pair per STEP_SIZE-wide column strip. onDrawFrame places the
 * camera from _eyeDist, applies the two angles, then RenderHeightMap draws every strip as a
 * triangle strip. The angle setters and _eyeDist are the only inputs that change between frames.
 */
package com.lib.image;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLESRenderer implements GLSurfaceView.Renderer{
	private float _xAngle = -140.f;         // X轴旋转角度
	private float _yAngle = 270.f;           // Y轴旋转角度
	public float _eyeDist = -850.f;         // 视点距离中心点的距离
	/**
	 * Sampling step in pixels: each quad spans STEP_SIZE by STEP_SIZE pixels, and both the strip
	 * columns and the rows within a strip advance by it.
	 */
	private int STEP_SIZE = 2;      // 绘制块的大小
	
	/**
	 * One entry per column strip, in the order InitHeightMap walks them; it exists only after
	 * setImage or setImage2, so one of those must run before onSurfaceCreated.
	 */
	public Vector<VertexArray> marrVertexArray; // 灰度信息的顶点坐标信息
	
	/**
	 * Vertex count of one strip; every strip walks the same rows, so the count left by the last
	 * strip built is used to draw all of them.
	 */
	private int vertexcount = 0;

	private Image mImg = null;
	private Image mGrayImg = null;

	// 初始化opengles
	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		float lightAmbient[] = new float[] {0.4f, 0.4f, 0.4f, 1.0f};  // 环境光定义
		float lightDiffuse[] = new float[] {0.8f, 0.8f, 0.8f, 1.0f};   // 漫射光定义
		float[] lightPos ={50.0f, -150.0f, 50.0f, 1.0f};       // 光源位置
		
		unused.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);                 // 黑色背景 
		
		// 设置灯光属性
		unused.glLightfv( GL10.GL_LIGHT0, GL10.GL_AMBIENT, lightAmbient, 0 );
		unused.glLightfv( GL10.GL_LIGHT0, GL10.GL_DIFFUSE, lightDiffuse, 0 );
		unused.glLightfv( GL10.GL_LIGHT0, GL10.GL_POSITION,lightPos,0 ); 
		unused.glEnable( GL10.GL_LIGHT0 );
		
		unused.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);                 // 黑色背景 
		unused.glEnable( GL10.GL_LIGHTING );             // 打开灯光开关
		unused.glEnable( GL10.GL_COLOR_MATERIAL );       // 启用颜色追踪
		unused.glShadeModel( GL10.GL_SMOOTH );           // 启用阴影平滑
		unused.glEnable( GL10.GL_DEPTH_TEST );           // 启用深度测试
		unused.glEnable (GL10.GL_BLEND);                 // 启用alpha混合效果
		unused.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		unused.glDepthFunc( GL10.GL_LEQUAL );            // 深度测试类型
		
		// 初始化3d高度图
		InitHeightMap(); 
	}

	// 改变大小之后,需要重新计算透视矩阵
	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		unused.glViewport(0, 0, width, height);				//Reset The Current Viewport And Perspective Transformation
		// Skips the projection when a dimension is zero, which would make the aspect ratio divide
		// by zero.
		if ( height > 0 && width > 0 ){
			float aspectRatio = (float) width / height;
			unused.glMatrixMode( GL10.GL_PROJECTION );
			unused.glLoadIdentity( );
			GLU.gluPerspective(unused, 45.0f, aspectRatio, 0.1f, 5000.0f );
			unused.glMatrixMode( GL10.GL_MODELVIEW );
			unused.glLoadIdentity( );
		}		
	}
	
	// 页面绘制函数
	@Override
	public void onDrawFrame(GL10 unused) {
		unused.glLoadIdentity( );
		unused.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );
		// The eye sits on the X axis at _eyeDist, looking toward the origin with Z up; at -850 it
		// is 850 units out, and a less negative value moves it closer.
		GLU.gluLookAt(unused, _eyeDist , 0.0f, 1.4f, 0.0f, 0.0f, 4.6f, 0.0f, 0.0f, 1.0f );

		// 设置旋转
		unused.glRotatef( _xAngle, 0, 1, 0 );
		unused.glRotatef( _yAngle, 0, 0, 1 );

		
		RenderHeightMap(unused);
	}

	// 第一步,绘制灰度信息的3d图
	private void InitHeightMap(){
		marrVertexArray.removeAllElements();
		// Stops STEP_SIZE short of the edge because each strip also reads column x+STEP_SIZE; a
		// 100-pixel-wide image with step 2 gives strips at x=0..96, 49 in all.
		for ( int x=0; x<mGrayImg.mWidth-STEP_SIZE; x+=STEP_SIZE ){
			VertexArray pArrayx = new VertexArray();
			InitHeightMapX( x, pArrayx);
			marrVertexArray.add(pArrayx);
		}
	}
	// 第一步,绘制灰度信息的3d图
	private void InitHeightMapX( int nStartX, VertexArray pArrayx) {
	//          X
	//       -> 
	//  X,Y+1 ––––––––– X+1,Y+1
	//      |\         |
	//      | \        |
	//      |  \       |
	//      |   \      |
	//      |    \     |
	//      |     \    |
	//      |      \   |
	//      |       \  |
	//      |        \ |
	//      |         \|
	//  X,Y |––––––––– X+1,Y
	//	Y
		
		if( mGrayImg == null ) return;

		short vertices[] = new short[12];
		float colors[] = new float[16];
		
		// Capacity in vertices, a little above what the row loop emits: for height 100 and step 2
		// it is 202, while rows y=0..96 emit 49*4=196. Each vertex takes three 2-byte shorts and
		// four 4-byte floats, hence the byte sizes below.
		int VerticeCount = (mGrayImg.mHeight+1)*4/STEP_SIZE;
			
		pArrayx.vbb = ByteBuffer.allocateDirect(VerticeCount*2*3);
		pArrayx.vbb.order(ByteOrder.nativeOrder());
		pArrayx.vertexBuffer = pArrayx.vbb.asShortBuffer();
		
		pArrayx.cbb = ByteBuffer.allocateDirect(VerticeCount*4*4);
		pArrayx.cbb.order(ByteOrder.nativeOrder());
		pArrayx.colorBuffer = pArrayx.cbb.asFloatBuffer();
		vertexcount = 0;

		int nXLimit = nStartX+STEP_SIZE;
		// Each row appends the four corners of one quad in the order the diagram shows, with the
		// image centre moved to the origin and the height as the second coordinate; colour is read
		// from mImg at the same pixel, scaled by 1/256 with alpha 1.
		for ( int y=0; y<mGrayImg.mHeight-STEP_SIZE; y+=STEP_SIZE ){
			int x, z, nRGB, R, G, B;
			x = nStartX;
			z = Height( x, y );
			nRGB = mImg.mpRGB[ x + y * mImg.mWidth ];
			R = (nRGB >> 16) & 0xff;
			G = (nRGB >> 8) & 0xff;
			B = nRGB & 0xff;

			colors[0] = R/256.f;
			colors[1] = G/256.f;
			colors[2] = B/256.f;
			colors[3] = 1.f;
			vertices[0] = (short)(x-mGrayImg.mWidth/2);
			vertices[1] = (short)(z);
			vertices[2] = (short)(y-mGrayImg.mHeight/2);
			
			x = nStartX;
			z = Height( x, y+STEP_SIZE );
			nRGB = mImg.mpRGB[ x + (y+STEP_SIZE) * mImg.mWidth ];
			R = (nRGB >> 16) & 0xff;
			G = (nRGB >> 8) & 0xff;
			B = nRGB & 0xff;

			colors[4] = R/256.f;
			colors[5] = G/256.f;
			colors[6] = B/256.f;
			colors[7] = 1.f;
			vertices[3] = (short)(x-mGrayImg.mWidth/2);
			vertices[4] = (short)(z);
			vertices[5] = (short)(y+STEP_SIZE-mGrayImg.mHeight/2);
				
			x = nXLimit;
			z = Height(x, y);
			nRGB = mImg.mpRGB[ x + y * mImg.mWidth ];
			R = (nRGB >> 16) & 0xff;
			G = (nRGB >> 8) & 0xff;
			B = nRGB & 0xff;

			colors[8] = R/256.f;
			colors[9] = G/256.f;
			colors[10] = B/256.f;
			colors[11] = 1.f;
			vertices[6] = (short)(x-mGrayImg.mWidth/2);
			vertices[7] = (short)(z);
			vertices[8] = (short)(y-mGrayImg.mHeight/2);

			x = nXLimit;
			z = Height( x, y+STEP_SIZE );
			nRGB = mImg.mpRGB[ x + (y+STEP_SIZE) * mImg.mWidth ];
			R = (nRGB >> 16) & 0xff;
			G = (nRGB >> 8) & 0xff;
			B = nRGB & 0xff;

			colors[12] = R/256.f;
			colors[13] = G/256.f;
			colors[14] = B/256.f;
			colors[15] = 1.f;
			vertices[9] = (short)(x-mGrayImg.mWidth/2);
			vertices[10] = (short)(z);
			vertices[11] = (short)(y+STEP_SIZE-mGrayImg.mHeight/2);
			
			vertexcount +=4;

			pArrayx.vertexBuffer.put(vertices);
			pArrayx.colorBuffer.put(colors);

		}

		// Rewinds both buffers so glVertexPointer and glColorPointer read from the first vertex.
		pArrayx.vertexBuffer.position(0);
		pArrayx.colorBuffer.position(0);
	}


	// 得到指定点的高度
	private int Height( int X, int Y ){
		if( mGrayImg == null ) return 0;
		int nX = X % mGrayImg.mWidth;
		int nY = Y % mGrayImg.mHeight;
		
		int nHeight = mGrayImg.mpGray[ nX + nY * mGrayImg.mWidth ];
		// A negative stored value is lifted by 256 into the 0..255 range.
		if(nHeight<0)	nHeight += 256;
		// Flattens the extremes with truncating integer division: below 130 the slope is one
		// fifth, so 0 maps to 104 and 30 to 110; above 200 it is one hundredth, so 255 maps to
		// 200.
		if(nHeight<130)	nHeight = (nHeight-130)/5 + 130;
		else if(nHeight>200)	nHeight = (nHeight-200)/100 + 200;
		
		return nHeight;
	}
	// 使用顶点数组,绘制灰度3d图
	private void RenderHeightMap(GL10 unused){
		unused.glEnableClientState( GL10.GL_VERTEX_ARRAY );
		unused.glEnableClientState( GL10.GL_COLOR_ARRAY );


		int index = 0;
		// Must walk the same columns as InitHeightMap, because index reads marrVertexArray in that
		// order. A new image has no strips until the next onSurfaceCreated, so nothing is drawn.
		for ( int x=0; x<mGrayImg.mWidth-STEP_SIZE && index<marrVertexArray.size(); x+=STEP_SIZE ){
			VertexArray pArrayx = marrVertexArray.get(index);
	
			// Nothing is drawn when the image is too short to yield a row, for example a height of
			// 2 with step 2.
			if(vertexcount >0 ){
				unused.glVertexPointer(3, GL10.GL_SHORT, 0, pArrayx.vertexBuffer);
				unused.glColorPointer( 4, GL10.GL_FLOAT, 0, pArrayx.colorBuffer );
				unused.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertexcount);
			}
			index++;
		}

		unused.glDisableClientState( GL10.GL_VERTEX_ARRAY );
		unused.glDisableClientState( GL10.GL_COLOR_ARRAY );
	}

	// 设置绕X轴旋转角度
	public void setXAngle(float xAngle){
		this._xAngle = xAngle;
	}
	
	// 得到绕X轴旋转角度
	public float getXAngle(){
		return _xAngle;
	}
	public void setYAngle(float yAngle){
		this._yAngle = yAngle;
	}
	public float getYAngle(){
		return _yAngle;
	}
	public void setImage(Image img){
		mImg = img;
		
		// The gray copy drives the heights, while mImg keeps supplying the vertex colours.
		ImageProcessing imgproc = new ImageProcessing();
		mGrayImg = new Image(mImg.mWidth, mImg.mHeight, true);
		imgproc.RGBToGray(mImg, mGrayImg);
		
		// A fresh empty list: the mesh for the new image is built only when onSurfaceCreated next
		// calls InitHeightMap.
		marrVertexArray = new Vector<VertexArray>();
	}
	public void setImage2(Image img1, Image img2){
		mImg = img1;
		// Heights come from img2's red channel and colours from img1 at the same coordinates, so
		// both images should share width and height.
		mGrayImg = new Image(img2.mWidth, img2.mHeight, true);
		for( int i=0; i<img2.mArea; i++){
			int nRGB = img2.mpRGB[i];
			int R = (nRGB >> 16) & 0xff;
			mGrayImg.mpGray[i] = (short)R;
		}
		
		marrVertexArray = new Vector<VertexArray>();
		
	}
	
}
