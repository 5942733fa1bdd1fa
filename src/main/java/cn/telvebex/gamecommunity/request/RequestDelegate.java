/*
 * Empty marker interface that declares no methods.
 */
package cn.telvebex.gamecommunity.request;

public interface RequestDelegate {
}
