/*
 * Runs the incoming transaction scan with the processor from the application component.
 */
package app.pdl.edi

import com.obridex.androidservice.CEApplication

suspend fun staticInvoke() {
    val processor = CEApplication.instance.getAppComponent().getIncomingTransactionProcessor()
    processor.processIncoming()
}
