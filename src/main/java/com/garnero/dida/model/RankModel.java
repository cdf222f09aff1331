/*
 * Ranking entry: an int score and its customer, reusing CommentModel.Customer.
 */
package com.garnero.dida.model;

import java.io.Serializable;

public class RankModel implements Serializable {
    private int scores;
    private CommentModel.Customer customer;

    public int getScores() { return scores; }
    public CommentModel.Customer getCustomer() { return customer; }
}
