package com.dorravia.support.unit2;

import java.util.LinkedHashMap;

/**
 * Unit conversion chain to connect utilities.
 * 除了链尾的起点,其他资源默认都没有标准单位
 */
//todo 可以作为所有Category的父类对象
public class UnitChain {

    //todo 从链尾开始到链头，每个节点即可是一个Unit，也可以是一个UnitGroup, 用于支持P-V-T之间的转换
    //todo 系统的目的，就是提供把一个物理量链表串联起来，这样就可以把系统中的任意物理量通过该物理量的最小单位对齐起来
    //todo 每个单位都有一个符号
    //todo 每个单位都有一个ID
    //传递系数转换数组
    LinkedHashMap<String,Unit> chain = new LinkedHashMap<String,Unit>();

    /**
     * Null units are ignored so calls can be chained without checks.
     */
    public UnitChain setNext(Unit u){
        if(u==null){
            return this;
        }
        // Units with an id already present are skipped, so the first unit added for an id wins.
        if(!chain.containsKey(u.id()) && u.id() != null){
            chain.put(u.id(),u);
        }
        return this;
    }
}
