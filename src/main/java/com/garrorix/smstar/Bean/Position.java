package com.garrorix.smstar.Bean;

import java.io.Serializable;

/**
 * A position row of the account's position page (PositionFragment keeps a list of them; its rows
 * are built as AgreementInfoBean).
 */
public class Position implements Serializable {

    private static final long serialVersionUID = 1L;
}
