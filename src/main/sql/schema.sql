-- One row per web recharge attempt. The report counts only the rows of the current day.
CREATE TABLE IF NOT EXISTS RECARGA (
    FECHA        TIMESTAMP    NOT NULL,
    GSM          VARCHAR(20)  NOT NULL,
    CANAL        VARCHAR(50)  NOT NULL,
    EXITOSA      BOOLEAN      NOT NULL,
    MONTO        INTEGER      NOT NULL,
    TIPO_TARJETA VARCHAR(50)  NOT NULL,
    CATEGORIA    VARCHAR(100) NOT NULL,
    OPCION       VARCHAR(50)  DEFAULT '' NOT NULL
);
