// Stand-in for the Facebook SDK 3 (a sign-in service): an Open Graph action.
package com.facebook.model;

public interface OpenGraphAction extends GraphObject
{
	void setType(String type);
}
