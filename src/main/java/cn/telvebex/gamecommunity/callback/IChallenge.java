/*
 * Interface with no methods; implementing it adds no behaviour.
 */
package cn.telvebex.gamecommunity.callback;

public interface IChallenge {
}
