package org.ta.easy.queries.api.utils;

/**
 * Why a query to the API failed, as reported to its listener.
 */
public enum ServerFails {
    SERVER_ERROR,
    HTTP_TIMEOUT,
    HTTP_OTHER
}
