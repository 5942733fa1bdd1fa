package effect;

import java.util.Vector;

import tools.Tools;

//效果管理类
public final class Effect implements EffectType{

	public static int effectNum;// 管理效果的数量
	public static boolean isBackEffect;// 是否背景发生了效果

	// 效果管理器
	public static Vector<EffectAll> effect = new Vector<EffectAll>();

	// 添加效果到管理器
	public static void addEffect(byte aniType, float x, float y,
			boolean isSpecialAdd) {
		EffectAll e = new EffectAll(aniType, x, y, isSpecialAdd);
		effect.addElement(e);
	}

	// 添加带数值的效果到管理器
	public static void addEffect(byte aniType, float x, float y, int num,
			boolean isSpecialAdd) {
		EffectAll e = new EffectAll(aniType, x, y, num, isSpecialAdd);
		effect.addElement(e);
	}

	// 添加带绘制层级的效果到管理器
	public static void addEffect(byte aniType, float x, float y, int drawlevel) {
		EffectAll e = new EffectAll(aniType, x, y, drawlevel);
		effect.addElement(e);
	}

	//回收效果
	public static void removeEffect() {
		Vector<EffectAll> effect = Effect.effect;
		// Walks from the end so removing index i does not shift the entries still to be visited.
		for (int i = effect.size() - 1; i >= 0; i--) {
			EffectAll e = effect.elementAt(i);
			if (e.isCanRemove()) {
				effect.removeElementAt(i);
			}
		}
	}

	//绘制效果
	public static void paintEffect() {
		// The list is read once, so a cleanEffect meanwhile leaves this loop on the old entries.
		Vector<EffectAll> effect = Effect.effect;
		synchronized (effect) {
			for (int i = effect.size() - 1; i >= 0; i--) {
				EffectAll e = effect.elementAt(i);
				// An entry is painted only if the one before it is not special-add, or that
				// special entry has finished and is dropped here first.
				if (i > 0) {
					EffectAll ef = effect.elementAt(i - 1);
					if (ef.isSpecialAdd) {
						if (ef.isCanRemove()) {
							effect.removeElement(ef);
							e.paint();
							// e has moved down into ef's place, which the loop visits next
							i--;
						}
					} else {
						e.paint();
					}
				} else {
					e.paint();
				}
			}
			// Sorting and bulk drawing run after every effect has queued its images, then finished
			// effects are removed.
			Tools.sort();
			Tools.drawAll();
			removeEffect();
		}
	}

	//运行效果
	public static void runEffect() {
		Vector<EffectAll> effect = Effect.effect;
		synchronized (effect) {
			// Same rule as painting: an entry after an unfinished special-add entry is held back
			// and does not advance this tick.
			for (int i = effect.size() - 1; i >= 0; i--) {
				EffectAll e = effect.elementAt(i);
				if (i > 0) {
					EffectAll ef = effect.elementAt(i - 1);
					
					if (ef.isSpecialAdd) {
						if (ef.isCanRemove()) {
							effect.removeElement(ef);
							e.run();
							// e has moved down into ef's place, which the loop visits next
							i--;
						}
					} else {
						e.run();
					}
				} else {

					e.run();
				}

			}
		}
	}
	
	//是否包含有某些效果
	public static boolean haveEffect(byte effectType){
		Vector<EffectAll> effect = Effect.effect;
		for(int i= 0;i<effect.size();i++){
			EffectAll e = effect.elementAt(i);
			if(e.aniType==effectType){
				return true;
			}
		}
		return false;
	}


	public static void cleanEffect() {
		// Swaps in a new list instead of clearing, so a loop locked on the old list finishes on
		// the old entries.
		effect = new Vector<EffectAll>();
	}


}
