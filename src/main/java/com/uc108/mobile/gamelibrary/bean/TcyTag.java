package com.uc108.mobile.gamelibrary.bean;

import java.io.Serializable;

/** A game category of the game list. */
public class TcyTag implements Serializable {
    /**
     * No serialVersionUID is declared, so changing the fields changes the serialized form.
     */
    public int id;
    public String name;
}
