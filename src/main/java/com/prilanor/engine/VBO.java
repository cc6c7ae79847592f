/*
 * Builds direct buffers in native byte order for a textured quad drawn as two triangles, using
 * indices 0,1,3 and 1,2,3. createQuadWithTextureCoords builds the vertex, index and
 * texture-coordinate buffers. createQuad builds only the index buffer and the full-image
 * coordinates. setQuadWithTexCoords rewrites the coordinates in an existing buffer.
 */
package com.prilanor.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class VBO {

	FloatBuffer mVertexBuffer = null;
	FloatBuffer mTexBuffer;
	int mNrOfVertices ;	
	ShortBuffer mIndexBuffer;
	
	
	int textureBufferIndex;
	int indexBufferIndex;
  	
 	/**
 	 * Needs mTexBuffer from one of the create methods first. It writes the sub-rectangle x, y, w,
 	 * h in the same corner order and rewinds, so GL reads from the start.
 	 */
 	public void setQuadWithTexCoords(float x,float y,float w,float h)
  	{
 		mTexBuffer.put(x);
  		mTexBuffer.put(y);

  		mTexBuffer.put(x+w);
  		mTexBuffer.put(y);

  		mTexBuffer.put(x+w);
  		mTexBuffer.put(y+h);

  		mTexBuffer.put(x);
  		mTexBuffer.put(y+h);

  		mTexBuffer.position(0);
  	}
 	 
 	public void createQuadWithTextureCoords(float width,float height,float x,float y,float w,float h)
 	{
 		 short []mIndicesArray = new short[6];
  		
  		mIndicesArray[0] = 0; mIndicesArray[1] = 1; mIndicesArray[2] = 3;
		mIndicesArray[3] = 1; mIndicesArray[4] = 2; mIndicesArray[5] = 3;
		
		
		mNrOfVertices = 4;
		float texCoord[] ={x,y,
				x+w,y,
				x+w,y+h,
				x,y+h};
		
 		 // The corners are (0,0), (w,0), (w,h) and (0,h), each with z = 1, matching the texture
 		 // coordinate order.
 		 float verts[] = { 0,0,1, width,0,1, width,height,1, 0, height,1 };
		
		ByteBuffer vbb = ByteBuffer.allocateDirect(verts.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(verts);
		mVertexBuffer.position(0);
	 	
  		
  		ByteBuffer ibb = ByteBuffer.allocateDirect(mIndicesArray.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		mIndexBuffer = ibb.asShortBuffer();
		
		ByteBuffer tbb = ByteBuffer.allocateDirect(texCoord.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		mTexBuffer = tbb.asFloatBuffer();
		
		
		mIndexBuffer.put(mIndicesArray);
		mTexBuffer.put(texCoord);

		// The positions are reset to 0 after filling, so the buffers are read from their start.
		mIndexBuffer.position(0);
		mTexBuffer.position(0);
 	}
 	public void createQuad()
	{
		
		short []mIndicesArray = new short[6];
		  
		mIndicesArray[0] = 0; mIndicesArray[1] = 1; mIndicesArray[2] = 3;
		mIndicesArray[3] = 1; mIndicesArray[4] = 2; mIndicesArray[5] = 3;
		 
		
		mNrOfVertices = 4;
		float texCoord[] ={0.0f,0.0f,
						 1.0f,0.0f,
						 1.0f,1.0f,
						 0.0f,1.0f};
		
		
		
		
		
		ByteBuffer ibb = ByteBuffer.allocateDirect(mIndicesArray.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		mIndexBuffer = ibb.asShortBuffer();
		
		
		
		ByteBuffer tbb = ByteBuffer.allocateDirect(texCoord.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		mTexBuffer = tbb.asFloatBuffer();
		
		
		mIndexBuffer.put(mIndicesArray);
		mTexBuffer.put(texCoord);

		mIndexBuffer.position(0);
		mTexBuffer.position(0);
		
			
		
	}
	

	 
	
 
	
}
