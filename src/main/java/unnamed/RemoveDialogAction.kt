package unnamed

/** The remove dialog's decline button: the dialog closes and nothing is removed. */
object RemoveDialogAction : LambdaBase<Unit>(0), ZeroArgFunction<Unit> {
    override fun invoke() = Unit
}
