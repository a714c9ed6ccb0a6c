/*
 * Groups Volley's success and error listeners so one object handles both outcomes.
 */
package torsarel.pisos.appclient.interfaces;

import com.android.volley.Response;

abstract public class ResponseCallbackInterface implements Response.Listener, Response.ErrorListener{

}
