// Stand-in for the Audience Network SDK (an ad service, not rebuilt here): what an ad is to its
// listener. No ad ever fills.
package com.facebook.ads;

public interface Ad {
}
