package start;

import api.BackendUrl;

import backend.BackendServer;

import org.junit.rules.ExternalResource;

/**
 * The backend stand-in for one test class (a JUnit class rule), with the app's backend setting
 * pointed at it while the class runs.
 */
public final class RunningBackend extends ExternalResource {
    public BackendServer server;

    @Override
    protected void before() throws Exception {
        server = BackendServer.fromDefaultData().start();
        System.setProperty(BackendUrl.PROPERTY, server.baseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty(BackendUrl.PROPERTY);
        server.stop();
    }
}
