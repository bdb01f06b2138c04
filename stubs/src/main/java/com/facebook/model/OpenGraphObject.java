// Stand-in for the Facebook SDK 3 (a sign-in service): an Open Graph object.
package com.facebook.model;

import java.util.List;

public interface OpenGraphObject extends GraphObject
{
	void setTitle(String title);

	void setImageUrls(List<String> urls);

	void setData(GraphObject data);

	final class Factory
	{
		/** An object to be created along with the post that shares it. */
		public static OpenGraphObject createForPost(String type)
		{
			OpenGraphObject object = new GraphObject.Json();
			object.setProperty("type", type);
			object.setProperty("fbsdk:create_object", true);
			return object;
		}
	}
}
