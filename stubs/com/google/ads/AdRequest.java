// Stand-in for the old Google ads SDK (an ad service, not rebuilt here): a request for an ad.
package com.google.ads;

public class AdRequest {
}
