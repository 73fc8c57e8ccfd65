package android.game;

import android.content.res.Resources;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the OpenGL texture identifiers and sets the texture parameters
 */
class Textures
{

	public int[] textures;

	/**
	 * Applies to whichever texture is bound to GL_TEXTURE_2D at the time of the call.
	 */
	public void SetTextureParameters(GL10 gl, int textureIdx)
	{
		// LINEAR filtering
		gl.glTexParameterf(
				GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(
				GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		// Set wrapping modes
		gl.glTexParameterf(
				GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_REPEAT);
		gl.glTexParameterf(
				GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_REPEAT);
	}
	

	public Textures()
	{
	}

	/**
	 * @param TextureIndex
	 *            Index of the texture
	 * @param mresources
	 *            Resources to load from
	 * @param gl
	 *            The OpenGL ES Interface
	 */
	public void LoadTextures(int TextureIndex, Resources mresources, GL10 gl)
	{
		new Outside(mresources, gl);
	}
	
	/**
	 * Gets texture ID by its item number
	 */
	public int GetTextureID(int item)
	{
		// textures must be assigned before this call, and item must lie within it.
		return this.textures[item];
	}	

	class Outside
	{

		public Outside(Resources mresources, GL10 gl) {
		}
	}


}
