// Stand-in for the AdColony SDK (an ad service, not rebuilt): one ad attempt.
package com.jirbo.adcolony;

public class AdColonyAd {
}
