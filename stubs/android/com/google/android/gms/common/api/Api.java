// Stand-in for Google Play services' API key type (LocationServices.API): it names an API only.
package com.google.android.gms.common.api;

public final class Api {
}
