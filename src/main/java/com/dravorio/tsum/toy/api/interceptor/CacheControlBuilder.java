/*
 * Fluent setup that installs one OkHttp interceptor for cache behaviour on a client builder.
 * setMaxAge makes responses carry a fixed max-age, and setCondition makes requests use only the
 * cache whenever the condition reports offline. build must run after the setters; with neither
 * set, it returns the client builder unchanged.
 */
package com.dravorio.tsum.toy.api.interceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CacheControlBuilder {

    public static CacheControlBuilder create(OkHttpClient.Builder clientBuilder) {
        return new CacheControlBuilder(clientBuilder);
    }
    private OkHttpClient.Builder clientBuilder;
    private long maxAge;
    private TimeUnit unit;
    /**
     * Only build assigns this, from maxAge and unit, and setMaxAge clears it.
     */
    private DurationProvider durationProvider;
    private CacheCondition condition;
    private CacheControlBuilder(OkHttpClient.Builder clientBuilder) {
        this.clientBuilder = clientBuilder;
    }

    /**
     * A null unit leaves max-age rewriting off, whatever maxAge is.
     */
    public CacheControlBuilder setMaxAge(long maxAge,TimeUnit unit) {
        this.durationProvider = null;
        this.maxAge = maxAge;
        this.unit = unit;
        return this;
    }

    public CacheControlBuilder setCondition(CacheCondition condition) {
        this.condition = condition;
        return this;
    }

    public OkHttpClient.Builder build() {
        if(this.condition != null || this.unit != null || this.durationProvider != null) {
            if (unit != null) {
                // For setMaxAge(5, TimeUnit.MINUTES), this yields 300 seconds and later a
                // "max-age=300" header.
                this.durationProvider = new TimeUnitDuration(maxAge, unit);
            }
            DefaultResponseModifier responseModifier = durationProvider != null ? new MaxAgeResponseModifier(durationProvider) : new DefaultResponseModifier();
            Interceptor interceptor = buildInterceptor(condition != null ? new NoCacheRequestModifier(condition) : new DefaultRequestModifier(), responseModifier);
            // The interceptor is always registered as a network interceptor. A condition adds a
            // second registration of the same interceptor as an application interceptor.
            this.clientBuilder.addNetworkInterceptor(interceptor);
            if (condition != null) {
                this.clientBuilder.addInterceptor(interceptor);
            }
        }
        return this.clientBuilder;
    }

    /**
     * Each call rewrites the request, passes it down the chain, then rewrites the response that
     * comes back.
     */
    private static Interceptor buildInterceptor(final DefaultRequestModifier requestModifier,final DefaultResponseModifier responseModifier) {
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                request = requestModifier.modifyRequest(request);
                Response response = chain.proceed(request);
                return responseModifier.modifyResponse(response);
            }
        };
    }

    private static class DefaultRequestModifier {
        public Request modifyRequest(Request request) {
            return request;
        }
    }

    private static class DefaultResponseModifier {
        public Response modifyResponse(Response response) {
            return response;
        }
    }

    private static class NoCacheRequestModifier extends DefaultRequestModifier {
        private CacheCondition condition;
        private NoCacheRequestModifier(CacheCondition condition) {
            this.condition = condition;
        }

        /**
         * The condition is asked on every request, so a change in connectivity takes effect on the
         * next call.
         */
        @Override
        public Request modifyRequest(Request request) {
            Request.Builder requestBuilder = request.newBuilder();
            // Only offline requests get CacheControl.FORCE_CACHE. Online requests are rebuilt unchanged.
            if (!condition.isOnline()) {
                // With FORCE_CACHE, OkHttp answers from its cache only and returns a 504 response
                // when nothing is cached.
                requestBuilder.cacheControl(CacheControl.FORCE_CACHE);
            }
            return requestBuilder.build();
        }
    }

    private static class MaxAgeResponseModifier extends DefaultResponseModifier {
        private DurationProvider durationProvider;
        private MaxAgeResponseModifier(DurationProvider durationProvider) {
            this.durationProvider = durationProvider;
        }

        @Override
        public Response modifyResponse(Response response) {
            return response.newBuilder()
                    .removeHeader("Pragma")
                    .removeHeader("Cache-Control")
                    .header("Cache-Control", "max-age=" + durationProvider.getSeconds())
                    .build();
        }
    }

    private static class TimeUnitDuration implements DurationProvider{
        private long duration;
        private TimeUnit unit;
        private TimeUnitDuration(long duration,TimeUnit unit) {
            this.unit = unit;
            this.duration = duration;
        }
        @Override
        public long getSeconds() {
            // TimeUnit.toSeconds truncates, so 1500 milliseconds gives 1, and it saturates at
            // Long.MAX_VALUE on overflow.
            return unit.toSeconds(duration);
        }
    }

    public interface DurationProvider {
        long getSeconds();
    }

    /**
     * Supplied by the caller. Its isOnline result decides, for each request, whether the cache is
     * forced.
     */
    public interface CacheCondition {
        boolean isOnline();
    }
}
