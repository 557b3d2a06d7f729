/*
 * Robolectric shadow for the library's inner ResponderHandler class, found through the class name
 * in @Implements. When a handler is constructed, the shadow first keeps the responder in its own
 * field and then runs the real constructor with the same argument. The real object therefore
 * behaves unchanged, while the shadow, which lives as long as the handler, holds the responder as
 * well.
 */
package com.loopj.android.http;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * android-async-http 1.4.4 holds the response handler only through a WeakReference: a garbage collection between
 * the reply and the test's idle drops the callbacks. This shadow keeps a strong reference for the handler's life.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
public class ShadowResponderHandler {
	@RealObject
	private Object real;
	@SuppressWarnings("unused")
	private AsyncHttpResponseHandler responder;

	@Implementation
	protected void __constructor__(AsyncHttpResponseHandler responder) {
		this.responder = responder;
		// invokeConstructor runs the real class's constructor on the real instance; without it the
		// handler's own fields would stay unset.
		Shadow.invokeConstructor(real.getClass(), real, from(AsyncHttpResponseHandler.class, responder));
	}
}
