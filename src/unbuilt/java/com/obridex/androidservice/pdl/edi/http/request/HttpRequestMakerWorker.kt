/*
 * Runs one HTTP request as a WorkManager job and turns the service's result into success, retry or
 * failure; the request is read from a JSON file whose path comes from the work input. doWork reads
 * the file, runs token replacement when replacement strings are present, sends the request and
 * hands the result to handleServiceResult. Once the file is found, every result other than retry
 * that doWork returns first calls finishTransaction, which deletes pr.dat and creates dd.dat next
 * to the request file, and stores a success or failure timestamp in shared preferences. A retry
 * leaves the files in place, so the next attempt reads the same request.
 */
package com.obridex.androidservice.pdl.edi.http.request

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import ee.t_2

import ek.d_2

import j6.FileIOProxy

import java.io.File

import k6.JsonProvider

import s6.SharedPreferenceRepository

import s7.HttpRequestMakerService
import s7.HttpRequestResult
import s7.PdlEdiStringTokenProcessor

import t7.HttpResponseTransactionCreator

/**
 * The dependencies come in through the constructor, so this worker needs a WorkerFactory that
 * supplies them; WorkManager's default factory only passes Context and WorkerParameters.
 */
class HttpRequestMakerWorker(
        appContext: Context,
        params: WorkerParameters,
        val fileIOProxy: FileIOProxy,
        val httpRequestMakerService: HttpRequestMakerService,
        val httpResponseTransactionCreator: HttpResponseTransactionCreator,
        val pdlEdiStringTokenProcessor: PdlEdiStringTokenProcessor,
        val sharedPreferenceRepository: SharedPreferenceRepository
) : Worker(appContext, params) {

    override fun doWork(): Result {
        d_2.a.b("HttpRequestMakerWorker.doWork()")
        // A missing input key gives an empty path, which then goes to the fileExists check like
        // any other path.
        val httpRequestJsonFile = File(inputData.getString("HTTP_REQUEST_JSON_FILE_PATH") ?: "")
        // Failing here skips finishTransaction and the failure timestamp, so the transaction
        // directory gets no dd.dat.
        if (!fileIOProxy.fileExists(httpRequestJsonFile)) {
            return Result.failure()
        }
        try {
            val jsonString = fileIOProxy.readText(httpRequestJsonFile)
            var httpRequestMessage = JsonProvider.serializer.b(HttpRequestMessage::class.java, jsonString)
            // Replacement runs only when requestBodyReplacementStrings is non-null; otherwise the
            // message is sent exactly as read.
            if (httpRequestMessage.requestBodyReplacementStrings != null) {
                httpRequestMessage = pdlEdiStringTokenProcessor.replaceTokens(httpRequestMessage)
            }

            return handleServiceResult(
                    httpRequestMakerService.makeRequest(httpRequestMessage),
                    httpRequestJsonFile, httpRequestMessage.urlSafeUsername)
        }
        catch(ex: t_2) {
            // A t_2 finishes the transaction and returns failure instead of retry.
            d_2.a.e(ex, "Could not parse JSON %s", httpRequestJsonFile.absolutePath)
            finishTransaction(httpRequestJsonFile)
            sharedPreferenceRepository.putTimestamp("lastFailedHttpTransactionAt", w5.TimeUtil.now(sharedPreferenceRepository))
            return Result.failure()
        }
    }


    fun handleServiceResult(
            result: HttpRequestResult,
            httpRequestJsonFile: File,
            urlSafeUsername: String?): Result {
        return when (result.status) {
            HttpRequestResult.Status.OK -> {
                d_2.a.g("PDL-EDI: httpRequestMakerService succeeded, filename='%s'",
                        httpRequestJsonFile)
                sharedPreferenceRepository.putTimestamp("lastSuccessfulHttpTransactionAt", w5.TimeUtil.now(sharedPreferenceRepository))
                finishTransaction(httpRequestJsonFile)
                httpResponseTransactionCreator.createTransaction(result)
                Result.success()
            }

            // Only these three statuses can be retried; every other status ends the transaction on
            // this run.
            HttpRequestResult.Status.CLIENT_ERROR_UNAUTHORIZED,
            HttpRequestResult.Status.NETWORK_FAILURE,
            HttpRequestResult.Status.SERVER_ERROR -> {

                // A value of 0 means no enqueue time was supplied, and the limit then falls back
                // to the attempt count.
                val haveIntegerWorkerEnqueueTime = inputData.getLong("HTTP_REQUEST_ENQUEUE_TIME_MILLIS", 0L)

                val shouldPerformRetry = if (haveIntegerWorkerEnqueueTime > 0L) {
                    // The window is 24*60*60*1000 = 86,400,000 ms; for example, with an enqueue
                    // time of 1,000,000 ms, retries continue while now is at most 87,400,000 ms.
                    w5.TimeUtil.now(sharedPreferenceRepository).toEpochMilliseconds() <= (haveIntegerWorkerEnqueueTime + 24 * 60 * 60 * 1000) // No retries after 24 hours

                } else {
                    // WorkManager starts runAttemptCount at 0, so counts 0 through 20 retry and
                    // the run with count 21 fails.
                    runAttemptCount <= 20 // No retries after 20 tries
                }

                // The retry branch does not call finishTransaction, so pr.dat and the request file
                // stay for the next run.
                if (shouldPerformRetry) {
                    d_2.a.g(
                        "PDL-EDI: httpRequestMakerService failed (%s), retrying filename='%s'",
                        result, httpRequestJsonFile
                    )
                    Result.retry()
                } else {
                    d_2.a.g(
                        "PDL-EDI: httpRequestMakerService failed (%s), failing after too many retries, filename='%s'",
                        result,
                        httpRequestJsonFile
                    )

                    httpResponseTransactionCreator.createTransaction(result)
                    finishTransaction(httpRequestJsonFile)
                    sharedPreferenceRepository.putTimestamp("lastFailedHttpTransactionAt", w5.TimeUtil.now(sharedPreferenceRepository))
                    Result.failure()
                }
            }
            // Bad-request and forbidden results fail at once without retry, and the username is
            // included in the message text.
            HttpRequestResult.Status.CLIENT_ERROR_BAD_REQUEST, HttpRequestResult.Status.CLIENT_ERROR_FORBIDDEN -> {
                d_2.a.g(
                    "PDL-EDI: httpRequestMakerService non-auth client error '%s', username='%s', filename='%s'",
                    result,
                    urlSafeUsername,
                    httpRequestJsonFile)

                httpResponseTransactionCreator.createTransaction(result)
                finishTransaction(httpRequestJsonFile)
                sharedPreferenceRepository.putTimestamp("lastFailedHttpTransactionAt", w5.TimeUtil.now(sharedPreferenceRepository))
                Result.failure()
            }
            else -> {
                // Any status not matched above also creates a response transaction and fails
                // without retry.
                d_2.a.g(
                    "PDL-EDI: httpRequestMakerService %s, username='%s', filename='%s'",
                    result,
                    urlSafeUsername,
                    httpRequestJsonFile)

                httpResponseTransactionCreator.createTransaction(result)
                finishTransaction(httpRequestJsonFile)
                sharedPreferenceRepository.putTimestamp("lastFailedHttpTransactionAt", w5.TimeUtil.now(sharedPreferenceRepository))
                Result.failure()
            }
        }
    }

    // Removes pr.dat and creates the dd.dat done file in the transaction directory
    fun finishTransaction(httpRequestJsonFile: File) {
        // parent is null for a bare file name such as "req.json"; in that case pr.dat is not
        // deleted and dd.dat is not created.
        val transactionDirPath = httpRequestJsonFile.parent
        if (transactionDirPath != null) {
            fileIOProxy.deleteFile(File(transactionDirPath, "pr.dat"))
        }
        if (transactionDirPath != null) {
            // dd.dat is created only if the directory still exists after pr.dat has been deleted.
            if (fileIOProxy.directoryExists(File(transactionDirPath))) {
                fileIOProxy.createFile(File(transactionDirPath, "dd.dat"))
            } else {
                d_2.a.d("Input transaction dir doesn't exist: %s", transactionDirPath)
            }
        } else {
            d_2.a.d("No transaction dir provided to create done file")
        }
    }
}
