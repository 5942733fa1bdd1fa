package effect;

/**
 * Byte codes stored in EffectAll.aniType; each value must be distinct, because the switches select
 * on them.
 */
public interface EffectType {
	
	//消除效果
	byte EFFECT_消除 = 0;
	//加分效果
	byte EFFECT_加分 = 1;
	//道具效果
	byte EFFECT_道具 = 2;
	//游戏失败
	byte EFFECT_游戏失败 = 3;
	//游戏胜利
	byte EFFECT_游戏胜利 = 4;
	//泡泡效果
	byte EFFECT_泡泡 = 5;
	//恭喜通关
	byte EFFECT_恭喜通关 = 6;
	//通关动物
	byte EFFECT_通关动物 = 7;
	//准备开始
	byte EFFECT_准备开始 = 8;
}
