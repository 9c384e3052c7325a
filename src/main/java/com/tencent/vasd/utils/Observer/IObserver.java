/*
 * Observer callbacks; EventManager calls only the overloads that take a scene ID or a payload.
 */
package com.tencent.vasd.utils.Observer;

import com.tencent.vasd.constants.ConstantEnum;

/** Hears the events that EventManager passes on. */
public interface IObserver {
    void update();

    void update(ConstantEnum.EventType type);

    void update(ConstantEnum.EventType type, int sceneID);

    void update(ConstantEnum.EventType type, Object payload);
}
