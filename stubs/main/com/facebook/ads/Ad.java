// Stand-in for the Facebook Audience Network SDK (4.x API), which no registry serves: a load ends in the error callback; nothing is fetched.
package com.facebook.ads;

/** Any loadable ad. */
public interface Ad {
}
