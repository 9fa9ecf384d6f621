package com.dalrolix.jingjing.entity;

/**
 * A bounty tile: its amount (-1 for a typed amount) and whether it can be chosen.
 */
public class JJCoin {
    private int coin;
    private boolean canChoose;

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public boolean isCanChoose() {
        return canChoose;
    }

    public void setCanChoose(boolean canChoose) {
        this.canChoose = canChoose;
    }
}
