package app.ui;

import android.os.Handler;

import com.obridex.androidservice.MainActivity;
import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper;
import com.obridex.androidservice.filter.DBBlockTypeDaoImpl;

import app.auth.AccountStatus;

// Shared single-argument lambda class; the kind picks the body.
public final class ResultDispatcher implements s8.l_2 {

    private final int kind;
    private final Object first;
    private final Object second;

    public ResultDispatcher(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object k(Object argument) {
        switch (kind) {
            case 0: {
                final Handler handler = (Handler) first;
                final f0.a_2 consumer = (f0.a_2) second;
                final AccountStatus result = (AccountStatus) argument;

                int i = MainActivity.NO_FLAGS;
                // The status is posted rather than consumed inline, so the consumer runs on the
                // handler's looper. SignInRunnable builds that handler on the main looper.
                handler.post(new ConsumeRunnable(consumer, result, 0));
                return result;
            }

            case 1: {
                final Handler handler3 = (Handler) first;
                final f0.a_2 consumer3 = (f0.a_2) second;
                final AccountStatus result3 = (AccountStatus) argument;

                int i = MainActivity.NO_FLAGS;
                handler3.post(new ConsumeRunnable(consumer3, result3, 1));
                return result3;
            }

            default: {
                DBBlockTypeDaoImpl daoImpl = (DBBlockTypeDaoImpl) first;
                BlockAllowDatabaseWrapper.DBBlockType blockType = (BlockAllowDatabaseWrapper.DBBlockType) second;
                l8.d continuation = (l8.d) argument;
                daoImpl.getClass();

                return BlockAllowDatabaseWrapper.BlockAllowDao.DefaultImpls.getBlockType(daoImpl, blockType,
                        continuation);
            }
        }
    }
}
