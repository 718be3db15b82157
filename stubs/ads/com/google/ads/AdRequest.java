// A plain stand-in for the banner ad SDK (ad services are not rebuilt): a request holding its keywords.
package com.google.ads;

import java.util.Set;

public class AdRequest
{
	Set<String> keywords;

	public void setKeywords(Set<String> keywords)
	{
		this.keywords = keywords;
	}
}
