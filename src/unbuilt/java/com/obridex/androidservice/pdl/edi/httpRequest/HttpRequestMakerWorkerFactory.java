/*
 * Holds providers for FileOperations, HttpRequestMakerService and PreferenceRepository; get
 * returns a new HttpRequestMakerWorker.Factory built from those same three provider objects on
 * each call.
 */
package com.obridex.androidservice.pdl.edi.httpRequest;

import app.io.files.FileOperations;

import app.httprequest.HttpRequestMakerService;

import app.preferences.PreferenceRepository;

public final class HttpRequestMakerWorkerFactory implements z7.b_2 {

    public final g8.a_2<FileOperations> fileIOProxyProvider;
    public final g8.a_2<HttpRequestMakerService> httpRequestMakerServiceProvider;
    public final g8.a_2<PreferenceRepository> preferenceRepositoryProvider;

    public HttpRequestMakerWorkerFactory(g8.a_2<FileOperations> fileIOProxyProvider, g8.a_2<HttpRequestMakerService> httpRequestMakerServiceProvider, g8.a_2<PreferenceRepository> preferenceRepositoryProvider) {
        this.fileIOProxyProvider = fileIOProxyProvider;
        this.httpRequestMakerServiceProvider = httpRequestMakerServiceProvider;
        this.preferenceRepositoryProvider = preferenceRepositoryProvider;
    }


    /**
     * No provider is called here; HttpRequestMakerWorker.Factory takes one instance from each in
     * createWorker when it builds a worker.
     */
    @Override
    public final Object get() {
        return new HttpRequestMakerWorker.Factory(fileIOProxyProvider, httpRequestMakerServiceProvider, preferenceRepositoryProvider);
    }
}
