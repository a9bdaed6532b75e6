/*
 * A WorkManager worker that reads a JSON request from the file path in its input data and parses
 * it with Gson. It sends the request through HttpRequestMakerService and maps the outcome to
 * Success, Retry or Failure. Finished requests get a done marker in the file's directory: pr.dat
 * is deleted and dd.dat is created. Transient failures retry within a one-day window, or within an
 * attempt limit when no enqueue time was given. The nested Factory builds each worker with fresh
 * provider instances.
 */
package com.obridex.androidservice.pdl.edi.httpRequest;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import api.RequestResult;

import app.io.files.FileOperations;

import clock.ResultFactory;

import app.httprequest.HttpRequestMakerService;

import app.preferences.PreferenceRepository;

import result.RetrievalResult;

import app.timestamp.Timestamp;

import app.worker.WorkerFactoryEntry;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Provider;

import kotlin.NoWhenBranchMatchedException;

import timber.log.Timber;

public final class HttpRequestMakerWorker extends Worker {

    public final FileOperations fileIOProxy;

    public final HttpRequestMakerService httpRequestMakerService;

    public final PreferenceRepository preferenceRepository;

    public HttpRequestMakerWorker(Context context, WorkerParameters params, FileOperations fileIOProxy, HttpRequestMakerService httpRequestMakerService, PreferenceRepository preferenceRepository) {
        super(context, params);

        this.fileIOProxy = fileIOProxy;
        this.httpRequestMakerService = httpRequestMakerService;
        this.preferenceRepository = preferenceRepository;
    }

    /**
     * WorkManager calls this on a background thread; only an IOException becomes a plain Failure
     * here, and any other exception leaves the method.
     */
    @Override
    public final Result doWork() {
        try {
            return sendRequestFromFile();
        } catch (IOException e) {
            // As WorkManager treats an exception thrown from doWork: logged, and the work fails
            // without a done marker.
            Timber.e(e, "HttpRequestMakerWorker failed");
            return new Result.Failure();
        }
    }

    public final Result sendRequestFromFile() throws IOException {
        Timber.d("HttpRequestMakerWorker.doWork()");
        // A missing or non-string value gives an empty path. If fileExists rejects the file, the
        // work fails without a done marker.
        final Object obj = getInputData().getKeyValueMap().get("HTTP_REQUEST_JSON_FILE_PATH");
        String str2 = null;
        String obj2 = obj instanceof String ?
                (String) obj : null;
        final File file = new File((obj2 == null) ? "" : obj2);
        if (!fileIOProxy.fileExists(file)) {
            return new Result.Failure();
        }
        try {
            str2 = fileIOProxy.readText(file);
            // Only a parse error is caught. IOException from reading or from handleResponse
            // propagates to doWork.
            final HttpRequestMessage messageData = new Gson().fromJson(str2, HttpRequestMessage.class);

            return handleResponse(messageData, file);
        } catch (JsonSyntaxException e) {
            ListenableWorker.Result result = new Result.Failure();
            Timber.e(e, "Could not parse JSON %s", file.getAbsolutePath());
            // A parse error ends the request: the done marker is written before returning Failure,
            // unlike the missing-file case.
            createDoneFile(file);
            return result;
        }
    }

    /**
     * Every branch that returns Success or Failure first writes the done marker; only Retry leaves
     * the transaction directory unchanged.
     */
    public final Result handleResponse(final HttpRequestMessage message, final File file) throws IOException {
        final RetrievalResult<RequestResult, RequestResult> requestResult = httpRequestMakerService.invoke(message);
        Result outcome;

        if (requestResult instanceof RetrievalResult.RetrievalSuccess) {
            Timber.i("PDL-EDI: httpRequestMakerService succeeded, filename='%s'", file);
            createDoneFile(file);
            outcome = new Result.Success();
        } else if (requestResult instanceof RetrievalResult.RequestOutcome) {
            RequestResult requestError = (RequestResult) ((RetrievalResult.RequestOutcome) requestResult).getValue();
            switch (requestError) {
                // Client errors and invalid input end the request, with no retry: the done marker
                // is written and the result is Failure.
                case NON_AUTH_HTTP_CLIENT_ERROR:
                case INVALID_INPUT:
                    Timber.i("PDL-EDI: httpRequestMakerService non-auth client error '%s', username='%s', filename='%s'", requestError, message.getUrlSafeUsername(), file);
                    createDoneFile(file);
                    outcome = new Result.Failure();
                    break;
                // These outcomes may pass on a later run, so they return Retry until a cutoff is
                // reached.
                case FAILED:
                case IO_EXCEPTION:
                case UNAUTHORIZED:
                    boolean continueRetry = true;

                    Object obj = getInputData().getKeyValueMap().get("HTTP_REQUEST_ENQUEUE_TIME_MILLIS");
                    final long enqueueTimeMillis;

                    // An absent or non-Long value leaves 0, which switches to the attempt-count
                    // rule.
                    if (obj instanceof Long) {
                        enqueueTimeMillis = ((Long) obj).longValue();
                    } else {
                        enqueueTimeMillis = 0;
                    }
                    // Retry for up to one day after enqueueing, or by attempt count when no enqueue time is known
                    if (enqueueTimeMillis > 0) {
                        final Timestamp timeNow = ResultFactory.currentTimestamp(preferenceRepository);
                        // Example: enqueued at 1,000,000 ms, retries stop once the stored clock
                        // passes 87,400,000 ms. The clock is the instant plus the server time offset
                        // from preferences.
                        final long retryStopTime = enqueueTimeMillis + 86400000L;
                        // The comparison is strictly greater, so a run exactly at the stop time
                        // still retries.
                        if (timeNow.instantMillis + timeNow.offsetMillis > retryStopTime) {
                            continueRetry = false;
                        }
                    } else {
                        // Example: the run where getRunAttemptCount returns 21 stops retrying,
                        // while counts up to 20 still retry.
                        if (getRunAttemptCount() > 20) {
                            continueRetry = false;
                        }
                    }
                    if (continueRetry) {
                        outcome = new Result.Retry();
                        Timber.i("PDL-EDI: httpRequestMakerService failed (%s), retrying filename='%s'", requestError, file);
                    } else {
                        Timber.i("PDL-EDI: httpRequestMakerService failed (%s), failing after too many retries, filename='%s'", requestError, file);
                        createDoneFile(file);
                        outcome = new Result.Failure();
                    }
                    break;
                // Any other RequestResult value ends the request like a client error, with the
                // done marker and Failure.
                default:
                    Timber.i("PDL-EDI: httpRequestMakerService %s, username='%s', filename='%s'", requestError, message.getUrlSafeUsername(), file);
                    createDoneFile(file);
                    outcome = new Result.Failure();
                    break;
            }
        } else {
            // Reached when the result is neither a success nor a RequestOutcome. This exception is
            // not an IOException, so doWork does not catch it.
            throw new NoWhenBranchMatchedException();
        }
        return outcome;
    }

    /**
     * pr.dat is deleted first, then dd.dat is created only if the directory exists. With no parent
     * directory nothing is deleted or created, and only an error is logged.
     */
    public final void createDoneFile(final File file) throws IOException {
        final String parentPath = file.getParent();

        if (parentPath != null) {
            fileIOProxy.deleteFile(new File(parentPath, "pr.dat"));
        }

        final String inputTransactionDirName = file.getParent();

        if (inputTransactionDirName != null) {
            boolean exists = fileIOProxy.directoryExists(new File(inputTransactionDirName));
            if (exists) {
                fileIOProxy.createNewFile(new File(inputTransactionDirName, "dd.dat"));
            } else {
                Timber.e("Input transaction dir doesn't exist: %s", inputTransactionDirName);
            }
        } else {
            Timber.e("No transaction dir provided to create done file");
        }
    }

    public static final class Factory implements WorkerFactoryEntry {

        public final Provider<FileOperations> fileIOProxyProvider;

        public final Provider<HttpRequestMakerService> httpRequestMakerServiceProvider;

        public final Provider<PreferenceRepository> preferenceRepositoryProvider;

        @Inject
        public Factory(Provider<FileOperations> fileIOProxyProvider, Provider<HttpRequestMakerService> httpRequestMakerServiceProvider, Provider<PreferenceRepository> preferenceRepositoryProvider) {
            this.fileIOProxyProvider = fileIOProxyProvider;
            this.httpRequestMakerServiceProvider = httpRequestMakerServiceProvider;
            this.preferenceRepositoryProvider = preferenceRepositoryProvider;
        }

        @Override
        public final ListenableWorker createWorker(Context appContext, WorkerParameters params) {
            Object obj = fileIOProxyProvider.get();
            FileOperations fileIOProxy = (FileOperations) obj;
            obj = httpRequestMakerServiceProvider.get();
            final HttpRequestMakerService httpRequestMakerService = (HttpRequestMakerService) obj;
            obj = preferenceRepositoryProvider.get();

            return new HttpRequestMakerWorker(appContext, params, fileIOProxy, httpRequestMakerService, (PreferenceRepository) obj);
        }
    }
}
