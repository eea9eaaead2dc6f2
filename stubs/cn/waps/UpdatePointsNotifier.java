/*
 * Stand-in for the offer-wall points service's callback (cn.waps), an ad service that is not
 * rebuilt here. Only the members ZzzmainActivity uses.
 */
package cn.waps;

public interface UpdatePointsNotifier {
    /** A balance reply: the currency's name and the balance now held. */
    void getUpdatePoints(String currencyName, int pointTotal);

    /** The request could not be served. */
    void getUpdatePointsFailed(String error);
}
