package com.lib.image;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Holds one column strip of the height map, filled by OpenGLESRenderer.
 */
public class VertexArray {
	public ByteBuffer vbb;			// 3d으로 mapping된 이미지의 좌표
	public ByteBuffer ibb;			// 3d으로 mapping된 이미지의 인덱스
	public ShortBuffer vertexBuffer;	// vbb의 short 뷰 (정점 좌표)
	
	public ByteBuffer cbb;			// 3d으로 mapping된 이미지의 RGB정보
	public FloatBuffer colorBuffer;		// cbb의 float 뷰 (RGBA 색상)
}
