/*
 * Holds one resource id set by BitmapLoader.loadResourceRef; reset does nothing.
 */
package jp.ralrerel.homerunm;

class ResourceRef
{
	public void reset()
	{
	}

	public void setResourceId(int v)
	{
		resourceId = v;
	}

	public int getResourceId()
	{
		return resourceId;
	}

	int resourceId;
}
