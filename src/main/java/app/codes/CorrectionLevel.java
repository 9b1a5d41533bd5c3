package app.codes;

/**
 * CorrectionLevel representa el nivel de corrección de errores; `code` es el valor numérico asociado a cada nivel.
 */
public enum CorrectionLevel
{
    /**
     * The code values do not follow declaration order, so ordinal() cannot stand in for code.
     */
    L(1),
    M(0),
    Q(3),
    H(2);

    public final int code;

    CorrectionLevel(int code) {
        this.code = code;
    }
}
