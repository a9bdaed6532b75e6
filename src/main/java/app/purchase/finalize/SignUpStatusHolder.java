package app.purchase.finalize;

public final class SignUpStatusHolder {
    /**
     * Each holder creates its own status object when it is constructed.
     */
    public final e9.d signUpStatus = p5.b_2.c();
}
