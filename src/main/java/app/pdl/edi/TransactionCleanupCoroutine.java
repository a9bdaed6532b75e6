/*
 * Coroutine body that prunes transaction directories under the "client" and "pdl" folders of the
 * app storage directory. For each folder it lists the children, sorts them and walks them in
 * reverse. It marks directories that ResultFactory.isSymlink flags, or whose last-modified time
 * falls before a 48-hour cutoff taken from the preference-backed clock. When deleteOldTransactions
 * is set, the first five marked directories are spared and the rest are deleted recursively;
 * otherwise all marked directories are deleted. A failure inside one folder is logged and the loop
 * moves on to the next folder.
 */
package app.pdl.edi;

import logging.Logger;
import com.obridex.androidservice.app.result.ResultFactory;
import app.timestamp.Timestamp;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@DebugMetadata(c = "com.obridex.androidservice.pdl.edi.CompletedTransactionCleaner$invoke$2", f = "CompletedTransactionCleaner.kt", l = {}, m = "invokeSuspend")
public final class TransactionCleanupCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CleanerDependencies cleaner;
    public final boolean deleteOldTransactions;

    public TransactionCleanupCoroutine(CleanerDependencies cleanerDependencies, boolean z, Continuation<? super TransactionCleanupCoroutine> continuation) {
        // Arity 2 matches Function2: the scope and the continuation.
        super(2, (Continuation) continuation);
        this.cleaner = cleanerDependencies;
        this.deleteOldTransactions = z;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        // Each start of the coroutine gets a fresh instance carrying the same dependencies and
        // flag.
        return (Continuation) new TransactionCleanupCoroutine(this.cleaner, this.deleteOldTransactions, (Continuation) continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // The scope argument is only cast; the body never uses it.
        return ((TransactionCleanupCoroutine) (Continuation) create((CoroutineScope) obj, (Continuation<?>) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        // Rethrows if resumed with a failure. The body has no suspension points, so it runs to
        // completion in one call.
        ResultKt.throwOnFailure(obj);
        for (File parentDir : new File[]{new File(AppStorageDir.getAppStorageDir(this.cleaner.context), "client"), new File(AppStorageDir.getAppStorageDir(this.cleaner.context), "pdl")}) {
            try {
                File[] children = parentDir.listFiles();
                Iterable candidates;
                // listFiles returns null when the folder is missing or is not a directory. That
                // case becomes an empty list, so nothing is deleted.
                if (children != null) {
                    // Files sort by path name, and reversing puts the greatest names first. For
                    // example, children a, c, b are visited as c, b, a, and this order decides
                    // which five are spared.
                    List sorted = CollectionsKt.sorted(ArraysKt.toList(children));
                    candidates = CollectionsKt.asReversed(sorted);
                } else {
                    candidates = CollectionsKt.emptyList();
                }
                ArrayList<File> transactionDirs = new ArrayList<>();
                for (Object candidate : candidates) {
                    File transactionDir = (File) candidate;
                    boolean remove;
                    if (transactionDir.isDirectory()) {
                        // Such a directory is marked regardless of its age.
                        if (ResultFactory.isSymlink(transactionDir)) {
                            remove = true;
                        } else {
                            // 172800000 ms = 48 hours
                            boolean expired = false;
                            // If the clock offset exceeds 48 hours, no directory is marked by age.
                            // Otherwise the cutoff is instant minus 48 hours plus offset. For
                            // example, an instant of 1,000,000,000 with offset 0 gives
                            // 827,200,000, so a directory modified at 800,000,000 is marked.
                            if (clock.ResultFactory.currentTimestamp(this.cleaner.preferenceRepository).offsetMillis <= 172800000L) {
                                long lastModified = transactionDir.lastModified();
                                Timestamp timestamp = clock.ResultFactory.currentTimestamp(this.cleaner.preferenceRepository);
                                expired = lastModified < timestamp.instantMillis - 172800000L + timestamp.offsetMillis;
                            }
                            remove = expired;
                        }
                    } else {
                        // Plain files are never deleted here.
                        remove = false;
                    }
                    if (remove) {
                        transactionDirs.add(transactionDir);
                    }
                }
                // index counts only marked directories, so the spared five are the first five
                // marked, not the first five listed.
                int index = 0;
                for (File transactionDir : transactionDirs) {
                    int nextIndex = index + 1;
                    // When set, the first five directories are kept
                    if (!this.deleteOldTransactions || index >= 5) {
                        Logger logger = Logger.INSTANCE;
                        logger.info("PDL-EDI: Deleting transaction dir %s/%s", parentDir.getName(), transactionDir.getName());
                        FilesKt.deleteRecursively(transactionDir);
                    }
                    index = nextIndex;
                }
            } catch (Throwable e) {
                Logger.INSTANCE.warn("Exception while deleting transactions under %s dir", parentDir.getName());
            }
        }
        return Unit.INSTANCE;
    }
}
