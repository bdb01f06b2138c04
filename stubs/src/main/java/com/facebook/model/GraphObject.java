// Stand-in for the Facebook SDK 3 (a sign-in service): an object of the social graph, kept as JSON.
package com.facebook.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public interface GraphObject
{
	void setProperty(String name, Object value);

	Object getProperty(String name);

	JSONObject getInnerJSONObject();

	final class Factory
	{
		public static GraphObject create()
		{
			return new Json();
		}

		public static <T extends GraphObject> T create(Class<T> type)
		{
			// Only GraphObject, OpenGraphAction and OpenGraphObject can be made here, because any
			// other interface fails the cast; the Facebook SDK builds a proxy for any GraphObject
			// interface.
			return type.cast(new Json());
		}
	}

	/** Every graph object: its properties in a JSON object. */
	class Json implements OpenGraphAction, OpenGraphObject
	{
		private final JSONObject mJson = new JSONObject();

		@Override
		public void setProperty(String name, Object value)
		{
			try
			{
				mJson.put(name, value instanceof GraphObject ? ((GraphObject) value).getInnerJSONObject() : value);
			}
			catch (JSONException e)
			{
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		public Object getProperty(String name)
		{
			return mJson.opt(name);
		}

		@Override
		public JSONObject getInnerJSONObject()
		{
			return mJson;
		}

		@Override
		public void setType(String type)
		{
			setProperty("type", type);
		}

		@Override
		public void setTitle(String title)
		{
			setProperty("title", title);
		}

		@Override
		public void setImageUrls(List<String> urls)
		{
			setProperty("image", new JSONArray(urls));
		}

		@Override
		public void setData(GraphObject data)
		{
			setProperty("data", data);
		}

		@Override
		public String toString()
		{
			return mJson.toString();
		}
	}
}
