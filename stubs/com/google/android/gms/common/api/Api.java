// Stand-in: a Google Play services API that a GoogleApiClient is built with (here Places).
package com.google.android.gms.common.api;

public class Api {
}
