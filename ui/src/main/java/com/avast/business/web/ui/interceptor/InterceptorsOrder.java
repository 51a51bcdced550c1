package com.avast.business.web.ui.interceptor;

/*
 * Reserved interceptor order numbers
 * Interceptor can be ordered by assigning it a number.
 * The lower value means the interceptor will be executed sooner.
 */
public class InterceptorsOrder {

    public static final int RMI = 1;

    public static final int SESSION = 2;

    public static final int IDENTITY = 3;

    public static final int CSRF_VALIDATOR = 4;

    public static final int EXECUTION_CONTEXT = 5;

    public static final int POST_SIGN_UP_ACTIONS = 6;

    public static final int PARAMETERS_FILTER = 7;

}
