package android.game;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/** A simple coloured square drawn in OpenGL
 */
public class Square
{
	// Geometry drawn without textures
	private FloatBuffer   vertexBuffer;   // buffer holding the vertices
	/**
	 * These are the four corners of a 20 by 20 quad centred on the origin, three floats each.
	 */
	private float vertices[] = {
		-10.0f,  10.0f, 0.0f,  // 0. left-top
		-10.0f, -10.0f, 0.0f,  // 1. left-bottom
		 10.0f, -10.0f, 0.0f,  // 2. right-bottom
		 10.0f,  10.0f, 0.0f   // 3. right-top
	};

	private FloatBuffer   colorBuffer;   // buffer holding the colors
	float  colors[] = {
		 1.0f, 0.0f, 0.0f, 1.0f,  // 0. red
		 0.0f, 1.0f, 0.0f, 1.0f,  // 1. green
		 0.0f, 0.0f, 1.0f, 1.0f,  // 2. blue
		 1.0f, 0.0f, 1.0f, 1.0f,  // 3. magenta
	};

	private ShortBuffer   indexBuffer;    // buffer holding the indices
	/**
	 * Two triangles, 0-1-2 and 0-2-3, cover the quad with the same winding.
	 */
	private short indices[] = {0, 1, 2, 0, 2, 3};

	// Constructor
	public Square() {
		// Setup vertex array buffer. Vertices in float. An float has 4 bytes
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4); 
		// GL reads these buffers as raw memory, so they must be direct and in native byte order.
		// 12 vertex floats take 48 bytes, 16 colour floats take 64, and 6 shorts take 12.
		vbb.order(ByteOrder.nativeOrder()); // Use native byte order
		vertexBuffer = vbb.asFloatBuffer(); // Convert from byte to float
		vertexBuffer.put(vertices);         // Copy data into buffer
		((Buffer) vertexBuffer).position(0);           // Rewind

		// Setup vertex array buffer. Colors in float. An float has 4 bytes
		ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4); 
		cbb.order(ByteOrder.nativeOrder());
		colorBuffer = cbb.asFloatBuffer();
		colorBuffer.put(colors);
		((Buffer) colorBuffer).position(0);

		// Setup index array buffer. Indices in short. A short has 2 bytes
		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2); 
		ibb.order(ByteOrder.nativeOrder());
		indexBuffer = ibb.asShortBuffer();
		indexBuffer.put(indices);
		((Buffer) indexBuffer).position(0);
	}

	public void draw(GL10 gl) {
		gl.glColor4f(0.5f, 0.5f, 1.0f, 1.0f);
		// Enable vertex-array and define its buffer
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer); // Set the vertex pointer to the vertex buffer
 
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);

		// Draws the 6 indices as 2 triangles.
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);  // Disable vertex-array
	}
}
