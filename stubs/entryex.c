/*
 * Stand-in for the UnionPay control's native library libentryex, which
 * com.unionpay.uppay.PayActivity loads. The Java code declares no native methods,
 * so the library holds nothing; the build compiles it with gcc and puts it on
 * java.library.path.
 */
