/**
 * Holds the game's interface text as seven parallel string tables, one per language, and chooses
 * which table the rest of the program reads through currentStrings. The static initializer fills
 * each table with 36 entries at the same indices, so an index such as 2 means the same item in
 * every language. detectLocale reads the device locale, turns its language part into a position in
 * localeCodes and passes that position to setLocale. setLocale stores the position in localeIndex
 * and points currentStrings at the matching row of allStrings. Russian, at position 0, is both the
 * initial choice and the fallback.
 */
public final class Localization {

	/**
	 * Russian table. Like the other six tables, it is private and is assigned only inside the
	 * static initializer below, and it holds entries indexed 0 to 35.
	 */
	private static String[] ruStrings;

	private static String[] enStrings;

	private static String[] esStrings;

	private static String[] deStrings;

	private static String[] ptStrings;

	private static String[] itStrings;

	private static String[] frStrings;

	/**
	 * Index of the extras item, which is at position 33 in every table (for example, enStrings[33]
	 * is "Extras"). These id fields are public and not final, so a change to either a table or an
	 * id has to keep them pointing at the matching entries.
	 */
	public static int extrasId = 33;

	/**
	 * Position 34 in every table holds the "more games" item; for example, enStrings[34] is "More
	 * games".
	 */
	public static int moreGamesId = 34;

	/**
	 * Position 35, the last entry in every table, holds the buy item; for example, enStrings[35]
	 * is "Buy".
	 */
	public static int buyId = 35;

	/**
	 * Table that callers read text from, so currentStrings[k] gives entry k in the selected
	 * language. It is set to the Russian table at the end of the static initializer and replaced
	 * only by setLocale.
	 */
	public static String[] currentStrings;

	/**
	 * Language codes that are matched against the language part of the device locale. Their order
	 * (ru, en, fr, it, de, es, pt) has to match allStrings and languageNames, because detectLocale
	 * passes the matching position straight to setLocale.
	 */
	private static String[] localeCodes = {"ru", "en", "fr", "it", "de", "es", "pt"};

	/**
	 * Display names in the same order as localeCodes, so languageNames[i] names the language
	 * stored in allStrings[i]. Each name is written in its own language.
	 */
	public static final String[] languageNames = {"Русский", "English", "Français", "Italiano", "Deutsch", "Español", "Português"};

	static {
		// The trailing //n markers give each entry's index. Entry 0 is the about text and entry 1
		// is the help text; both are multi-line strings in which some lines start with the <cent>
		// tag, and entry 0 ends with an image path line. Entry 29 carries three %s placeholders
		// and entry 30 carries one, and the other tables keep the same counts at those indices.
		ruStrings = new String[] {
		"<cent>Автобот: Программируемый Робот\n"+ //0
		"<cent>версия 1.0\n"+
		"\n"+
		"(с) Разработчик:\n"+
		"Acme Games\n"+
		"www.acme-games.example\n"+
		"img/graphics/gs.png\n",

		"<cent>Помощь\n"+//1
		"Ваша цель - составить программу для робота так, что-бы\n"+
		"выполнив её, все переключатели на уровне были активированы.\n"+
		"Длина программы ограничена, поэтому её необходимо\n"+
		"оптимизировать, используя Функции 1 и 2.\n"+
		"Также для прохождения можно использовать коробки, \n"+
		"которые можно перемещать, толкая их.\n"+
		"Если бот касается лазерного луча, он мгновенно погибает.\n"+
		"Лазерный луч можно преградить коробкой.\n"+
		"Управление:\n"+
		"Управление осуществляется джойстиком либо цифровыми \n"+
		"клавишами: 2, 4, 6, 8.\n"+
		"Подтверждение действия: центральная кнопка либо 5.\n"+
		"Софт-кнопки продублированы цифрами 1 и 3.\n"+
		"\n"+
		"<cent>Сайт: \n"+
		"<cent>www.acme-games.example\n"+
		"\n"+
		"Copyright (C) Acme Games Ltd, 2010",//1

		"Играть", //2
		"Настройки",//3
		"Помощь",//4
		"О программе",//5
		"Выход",//6
		"Уровень",//7
		"Старт",//8
		"Назад",//9
		"Звук",//10
		"Вибро",//11
		"вкл.",//12
		"выкл.",//13
		"Удалить",//14
		"Меню",//15
		"Главное меню",//16
		"Рестарт",//17
		"Продолжить",//18
		"Отмена",//19
		"Обучение: Передвижения. Робот должен пройти прямо на 2 клетки и активировать кнопку.",//20
		"Обучение: Повороты. Робот должен обойти колонну и активировать кнопку.",//21
		"Обучение: Прыжок. Робот должен перепрыгнуть препятствие и активировать кнопку.",//22
		"Обучение: Контейнер. Робот должен передвинуть контейнер, запрыгнуть на него, затем на платформу и активировать кнопку.",//23
		"Обучение: Лазер. Робот должен преградить контейнером лазерный луч и активировать кнопку.",//24
		"Обучение: Использование функций. Робот должен пройти по лабиринту и активировать кнопку. В главной программе действий не достаточно, поэтому надо задействовать функции.",//25
		"Поздравляем! Вы справились с этим\nНелегким заданием!\nИсточник заражения ликвидирован и\nЧеловечеству теперь ничего не\nугрожает.",//26
		"Язык",//27
		"Это демо-версия программы.",//28
		"Чтобы купить полную версию игры, отправьте СМС с кодом %s на короткий номер %s.\nСтоимость услуги %s",//29
		"Чтобы приобрести полную версию игры, будет произведена отправка СМС.\nСтоимость услуги %s",//30
		"уточняйте у оператора.",//31
		"Ok",//32
		"Дополнительно",//33
		"Еще игры",//34
		"Купить"//35
	};

	// English table. Its entries must stay aligned index for index with the Russian table, because
	// callers select text by position alone and never by content.
	enStrings = new String[] {
		"<cent>Autobot: Programmable Robot\n"+ //0
		"<cent>Version 1.0\n"+
		"\n"+
		"(с) Developer:\n"+
		"Acme Games\n"+
		"www.acme-games.example\n"+
		"img/graphics/gs.png\n",

		"<cent>Help\n"+
		"Your aim is to compose a program for the robot that,\n"+
		"executing it, robot will activate all the triggers on the level.\n"+
		"The length of the program is limited, that`s why you have to \n"+
		"optimize it, using Functions 1 and 2.\n"+
		"Also, you can use boxes, \n"+
		"which can be moved by pushing them.\n"+
		"If bot is touched by the laser beam, it dies instantly.\n"+
		"Laser beam can be blocked by the box.\n"+
		"Controls:\n"+
		"Controls are executed by the joystick or digital \n"+
		"buttons: 2, 4, 6, 8.\n"+
		"Confimation of the action: central button or 5.\n"+
		"Soft-Buttons are repeated by digits 1 and 3.\n"+
		"<cent>Website: \n"+
		"<cent>www.acme-games.example\n"+
		"\n"+
		"Copyright (C) Acme Games Ltd, 2010",//1

		"Play", //2
		"Settings",//3
		"Help",//4
		"About",//5
		"Exit",//6
		"Level",//7
		"Start",//8
		"Back",//9
		"Sound",//10
		"Vibro",//11
		"On",//12
		"Off",//13
		"Delete",//14
		"Menu",//15
		"Main menu",//16
		"Restart",//17
		"Continue",//18
		"Cancel",//19
		"Training: Movements. Robot must walk straight by 2 cells and activate a button.",//20
		"Training: Turns. Robot must go round the column and activate a button.",//21
		"Training: Jumps. Robot must jump over the obstacle and activate a button.",//22
		"Training: Container. Robot must move a container, jump over it, the over the platform and activate a button.",//23
		"Training: Laser. Robot must block the laser beam with container and activate a button.",//24
		"Training: Functions. Robot must walk through the labirinth and activate a button. Main funtion hasn`t got enough space, thats why you have to use a functions.",//25
		"Congratulations! You have completed this hard task! The source of infection is eliminated and nothing threats the humanity now.",//26
		"Language",//27
		"This is a demo-version.",//28
		"To buy a full version of game, please send SMS with code %s on short number %s.\nPrice of service is %s",//29
		"To buy a full version of game, SMS will be sent.\nPrice of service is %s",//30
		"specify your operator.",//31
		"Ok",//32
		"Extras",//33
		"More games",//34
		"Buy"//35
	};

	// Spanish table. It is assigned third here but sits at position 5 of localeCodes and
	// allStrings. Assignment order inside this block does not affect lookup; only the row order in
	// allStrings does.
	esStrings = new String[] {
		"<cent>Autobot: Robot programado\n"+ //0
		"<cent>Verción 1.0\n"+
		"\n"+
		"(с) Elaborador:\n"+
		"Acme Games\n"+
		"www.acme-games.example\n"+
		"img/graphics/gs.png\n",

		"<cent>Ayuda\n"+
		"Tu tarrea es componer el programma de tal modo, que\n"+
		"haciéndolo todos los interruptores en nivél séan activados.\n"+
		"El largo del programma es limitado, por eso es necesario\n"+
		"optimizar, usando las funciónes 1 y 2.\n"+
		"También se puede usar los containers para cumplir el nivél, \n"+
		"quienes se puede mover, empujándolos.\n"+
		"Si robot toca el rayo de láser, él muere a la vez.\n"+
		"El rayo de láser se puede cerrar con el container.\n"+
		"Controlación:\n"+
		"Robot es controlando con el joystick or con los botones \n"+
		"numéricos: 2, 4, 6, 8.\n"+
		"Confimación de acción: el botón central o botón 5.\n"+
		"Soft-botónes estan duplicados con números 1 y 3.\n"+
		"<cent>Sitio: \n"+
		"<cent>www.acme-games.example\n"+
		"\n"+
		"Copyright (C) Acme Games Ltd, 2010",//1

		"Jugar",//2
		"Ajustos",//3
		"Ayuda",//4
		"Sobre",//5
		"Salida",//6
		"Nivel",//7
		"Inicio",//8
		"Volver",//9
		"Sonido",//10
		"Vibración",//11
		"Enc.",//12
		"Apag.",//13
		"Quitar",//14
		"Menú",//15
		"Menú principal",//16
		"Reiniciar",//17
		"Continuar",//18
		"Anular",//19
		"Educación: Movemientos. Robot debe ir todo recto para 2 cuadros y activar El botón",//20
		"Educación: Vueltas. Robot debe doblar la Columna y activar el botón",//21
		"Educación: Salto. Robot debe saltar el obstáculo Y activar el botón.",//22
		"Educación: Container. Robot debe mover el container, saltar sobre el, despues sobre la Platforma y activar el botón",//23
		"Educación: Láser. Robot debe cerrar el rayo de láser con el container y activar el botón",//24
		"Educación: Función. Robot debe ir tras laberinto y activar el botón. En programma general no hay bastante lugar, por eso hay que usar las fuciónes.",//25
		"!Felicitamos! Tú has cumplido esta difíciltarrea! La fuente deinfección había terminado y ahora la humanidad esta en Seguridad.",//26
		"Idioma",//27
		"Esto es la veriso`n de demo.",//28
		"Para comprar la versio`n completa, hay que enviar un SMS con elco`digo %s al nu`mero corto %s. El precio del servicio es %s",//29
		"Para comprar la versio`n completa, un SMS sera` enviado.\nEl precio Del servi`cio es %s",//30
		"operador precisa.",//31
		"Ok",//32
		"Compementario",//33
		"Juegos ma`s",//34
		"Comprar"//35
	};

	// German table, stored at position 4 of localeCodes and allStrings, so setLocale(4) selects
	// it.
	deStrings = new String[] {
		"<cent>Autobot: programmierbarer Robot\n"+ //0
		"<cent>Version 1.0\n"+
		"\n"+
		"(с) Entwickler:\n"+
		"Acme Games\n"+
		"www.acme-games.example\n"+
		"img/graphics/gs.png\n",

		"<cent>Die Hilfe\n"+
		"Ihr Ziel - das Programm für den Roboter so dass zu bilden\n"+
		"sie erfüllt, waren alle Umschaltern auf dem Niveau aktiviert.\n"+
		"Die Länge des Programms ist beschränkt, deshalb man muss\n"+
		"sie optimieren, die Funktionen 1 und 2 verwendend.\n"+
		"Auch kann man für den Durchgang die Container\n"+
		"verwenden, die man versetzen kann, sie stoßend.\n"+
		"Wenn der Roboter den Laserstrahl betrifft, kommt er augenblicklich um.\n"+
		"Den Laserstrahl kann man vom Container sperren.\n"+
		"Die Verwaltung:\n"+
		"Die Verwaltung verwirklicht sich vom Joystick oder den\n"+
		"digitalen Tasten: 2, 4, 6, 8.\n"+
		"Die Bestätigung der Handlung: der zentrale Knopf oder 5\n"+
		"Die Software-Knopf ist von den Zahlen 1 und 3 wiederholt.\n"+
		"\n"+
		"<cent>Seite: \n"+
		"<cent>www.acme-games.example\n"+
		"\n"+
		"Copyright (C) Acme Games Ltd, 2010",//1

		"Spielen",//2
		"Einstellungen",//3
		"Hilfe",//4
		"Über Programm",//5
		"Ausgang",//6
		"Stufe",//7
		"Start",//8
		"Zurück",//9 
		"Ton",//10
		"Vibro",//11
		"ein",//12
		"aus",//13
		"Beseitigen",//14 
		"Menü",//15
		"Haupt-menü",//16
		"Restart",//17
		"Fortsetzen",//18
		"Abschaffung",//19
		"Schulung: Bewegungen. Robot muß geradeaus 2 Felder durchgehen und den Knopf aktivieren.",//20
		"Schulung: Wendungen. Robot  muß um die Säule wenden und den Knopf aktivieren.",//21
		"Schulung: Sprung. Robot muß das Hindernis überspringen und den Knopf aktivieren.",//22
		"Schulung: Container. Robot muß den Container verschieben, darauf springen und dann den Knopf aktivieren.",//23
		"Schulung: Laser. Robot muß mit dem Container den Laserstrahl versperren und den Knopf aktivieren.",//24
		"Schulung: Funktionennutzung. Robot muß das Labyrinth durchgehen und den Knopf aktivieren. Im Hauptprogram gibt es nicht genug Aktionen, deshalb müßen Funktionen aktiviert werden.",//25
		"Wir beglückwünschen! Sie sind damit zurechtgekommen Von der schweren Aufgabe! Die Quelle der Ansteckung ist abgeschaffen und Der Menschheit jetzt nichts Droht.",//26
		"Sprache",//27
		"Das ist  eine Demo-Version des Spieles.",//28
		"Um die vollständige Version des Spieles zu kaufen, schicken Sie SMS mit Kode %s auf die Kurznummer %s. Preis dieser Dienstleistung beträgt %s.",//29
		"Um die vollständige Version des Spieles zu beschaffen, wird SMS geschickt. Preis dieser Dienstleistung beträgt %s",//30
		"beim Operator nachfragen.",//31
		"Ok",//32
		"Mehr",//33
		"Weitere Spiele",//34
		"Kaufen"//35
	};

	// Portuguese table, the last row of allStrings at position 6, matching the last code "pt".
	ptStrings = new String[] {
		"<cent>Autobot: robô programável\n"+ //0
		"<cent>Versão 1.0\n"+
		"\n"+
		"(с) Developer:\n"+
		"Acme Games\n"+
		"www.acme-games.example\n"+
		"img/graphics/gs.png\n",

		"<cent>Ajuda\n"+
		"Sua finalidade - para elaborar um programa para o robô de modo que\n"+
		"fazê-lo, todos os interruptores foram ativadas no nível.\n"+
		"A duração do programa é limitado, por isso deve\n"+
		"Otimizado usando as opções 1 e 2.\n"+
		"Também você pode usar para passar no caixa,\n"+
		"que pode ser movido por empurrá-los.\n"+
		"Se a conta bot para o feixe de laser, ele imediatamente morre.\n"+
		"Feixe de laser pode bloquear a caixa.\n"+
		"Gerenciamento:\n"+
		"Gerenciar realizada joystick ou digital \n"+
		"chaves: 2, 4, 6, 8.\n"+
		"Confirmação de ação: o botão central ou 5.\n"+
		"Soft botões são duplicados nas figuras 1 e 3.\n"+
		"<cent>Website: \n"+
		"<cent>www.acme-games.example\n"+
		"\n"+
		"Copyright (C) Acme Games Ltd, 2010",//1

		"Brincar",//2
		"Definições",//3
		"Ajuda",//4
		"Sobre",//5
		"Saída",//6
		"Nível",//7
		"Início",//8 
		"Costas",//9
		"Som",//10
		"Vibração",//11
		"incluir",//12
		"desligado",//13 
		"Apagar",//14
		"Menu",//15
		"Menu Principal",//16
		"Reiniciar",//17
		"Continuação",//18
		"Desfazer",//19
		"Educação: movimento. Um robô deve ir direto para 2 pilhas e ativar o botão.",//20
		"Educação: Rodar. Um robô deve começar em torno da coluna e ativar o botão.",//21
		"Educação: Salto. Um robô deve saltar sobre os obstáculos e ative o botão.",//22
		"Educação: Container. Um robô deve mover o recipiente para saltar sobre ele, então, para a plataforma e ative o botão.",//23
		"Educação: Laser. Um robô deve bloquear contentor do feixe de laser e ativar o botão.",//24
		"Educação: Usando funções. Um robô deve passar por um labirinto e ativar o botão. No programa principal de ação não é suficiente, por isso você deve usar a função.",//25
		"Parabéns Você tem lidado com esta difícil tarefa! Fonte de infecção foi erradicada e agora as pessoas em perigo.",//26
		"Linguagem",//27
		"Esta é uma versão demo de jogo.",//28
		"Para comprar a versão completa de jogo, enviar um SMS com o código %s número Curto %s. Serviço de quarto %s",//29
		"Para comprar la versio`n completa, un SMS sera` enviado. El precio Del servi`cio es %s",//30
		"operador especifica.",//31
		"Ok",//32
		"Mais",//33
		"Mais jogos",//34
		"Comprar"//35
	};

	// Italian table, stored at position 3 of localeCodes and allStrings, so setLocale(3) selects
	// it.
	itStrings = new String[] {
		"<cent>Autorobot: Robot programmabile\n"+ //0
		"<cent>Versione 1.0\n"+
		"\n"+
		"(с) Progettista:\n"+
		"Acme Games\n"+
		"www.acme-games.example\n"+
		"img/graphics/gs.png\n",

		"<cent>Aiuto\n"+
		"Il Suo scopo consiste comporre un programma per il robot che eseguendolo,\n"+
		"il robot attivera tutti i grilletti al livello.\n"+
		"La lunghezza del programma e limitata, proprio per questo\n"+
		"Lei deve ottimizzarlo, usando Funzioni 1 e 2.\n"+
		"Anche, Lei puo usare contenitori,\n"+
		"che possono esser commossi spingendoli.\n"+
		"Se il robot e toccato dal raggio laser, muore immediatamente.\n"+
		"Il raggio laser puo esser bloccato dal contenitore \n"+
		"Gestione\nI controlli sono eseguiti dalla leva di comando o\n"+
		" i pulsanti digitali: 2, 4, 6, 8\n"+
		"Confimation dell'azione: pulsante centrale o 5\n"+
		"I pulsanti software sono ripetuti dalle cifre 1 e 3.\n"+
		"\n<cent>Sito: \n"+
		"<cent>www.acme-games.example\n"+
		"\n"+
		"Copyright (C) Acme Games Ltd, 2010",//1

		"Giocare",//2
		"Regolazioni",//3
		"Aiuto",//4
		"Su programma",//5
		"Uscita",//6
		"Livello",//7
		"Start",//8
		"Indietro",//9 
		"Suono",//10
		"Vibro",//11
		"Inserire",//12
		"Spegnere",//13 
		"Eliminare",//14
		"Menu",//15
		"Menu principale",//16
		"Restart",//17
		"Prolungare",//18
		"Abolizione",//19
		"Formazione: Movimenti. Robot deve andare diritto per 2 quadri e attivare il pulsante.",//20
		"Formazione: Voltate. Robot deve aggirare la colonna e attivare il pulsante",//21
		"Formazione: Salto. Robot deve saltare l'ostacolo e attivare il pulsante.",//22
		"Formazione: Contenitore. Robot deve spostare il contenitore,fare un salto sul contenitore, dopo fare un salto sulla piattaforma e attivare il pulsante.",//23
		"Formazione: Laser. Robot deve sbarrare con contenitore il raggio laser e attivare il pulsante.",//24
		"Formazione: L'uso delle funzioni. Robot deve camminare al labirinto e attivare il pulsante. Nel programma principale le azioni non sono abbastanze percio bisogna attivare le funzioni.",//25
		"Congratulazioni! Lei ha completato questo compito duro! La sorgente d'infezione e eliminata e niente le minacce l'umanita adesso.",//26
		"Lingua",//27
		"Questo e versione demo del gioco.",//28
		"Per comprare la versione completa, invia un SMS con codice %s al numero %s. \nIl prezzo di servizio %s",//29
		"Per comprare la versione completa verra fatto l'invio di SMS. Il prezzo di servizio %s",//30
		"precisi dal operatore.",//31
		"Ok",//32
		"In piu",//33
		"Giochi in piu",//34
		"Comprare"//35
	};

	// French table, stored at position 2 of localeCodes and allStrings, so setLocale(2) selects
	// it.
	frStrings = new String[] {
		"<cent>L'autocanot : le Robot Programmé\n"+ //0
		"<cent>version 1.0\n"+
		"\n"+
		"(с) Le concepteur:\n"+
		"Acme Games\n"+
		"www.acme-games.example\n"+
		"img/graphics/gs.png\n",

		"<cent>L'aide\n"+
		"Votre but - faire le programme pour le robot ainsi pour que\n"+
		"L'ayant accompli, tous les commutateurs au niveau d'etaient actives.\n"+
		"La longueur du programme est limitee, c'est pourquoi de celle-ci il est necessaire\n"+
		"Optimiser, en utilisant les Fonctions 1 et 2.\n"+
		"Aussi le passage peut utiliser les boites, \n"+
		"Qui on peut deplacer, en les poussant.\n"+
		"Si le canot concerne le rayon laser, il perit instantanement.\n"+
		"On peut barrer le rayon laser par la boite.\n"+
		"La gestion :\n"+
		"La gestion est realisee a l'aide levier de commande ou en chiffre \n"+
		"Par les touches: 2, 4, 6, 8.\n"+
		"La confirmation de l'action : le bouton central ou 5.\n"+
		"Les Soft-boutons se repetent par les chiffres 1 et 3.\n"+
		"<cent>Le site: \n"+
		"<cent>www.acme-games.example\n"+
		"\n"+
		"Copyright (C) Acme Games Ltd, 2010",//1

		"Jouer",//2
		"Du reglage",//3
		"L'aide",//4
		"Sur le programme",//5
		"La sortie",//6
		"Le niveau",//7
		"Le depart",//8
		"En arriere",//9 
		"Le son",//10
		"Vibration",//11
		"Inserer",//12
		"Couper",//13 
		"Nettoyer",//14
		"Le menu",//15
		"Le menu principal",//16
		"recommencer",//17
		"Continuer",//18
		"La suppression",//19
		"L'enseignement : les Déplacements. Le robot doit passer directement pour 2 carreaux et activer le bouton.",//20
		"L'enseignement : les Tournants. Le robot doit contourner la colonne et activer le bouton.",//21
		"L'enseignement : le Saut. Le robot doit sauter par-dessus de l'obstacle et activer le bouton.",//22
		"L'enseignement : le Conteneur. Le robot doit déplacer le conteneur, y sauter, puis pour le quai et activer le bouton.",//23
		"L'enseignement : le Laser. Le robot doit barrer par le conteneur le rayon laser et activer le bouton.",//24
		"L'enseignement : l'Utilisation des fonctions. Le robot doit passer selon le labyrinthe et activer le bouton. Dans le programme principal des actions non il suffit, c'est pourquoi il faut faire participer les fonctions.",//25
		"Nous felicitons! Vous etes venus a bout de cela Par le devoir difficile! La source de la contamination est liquidee et Aux gens maintenant rien non Menace.",//26
		"La langue",//27
		"C'est la demo-version du jeu.",//28
		"Pour acheter la version complete du jeu, Expediez SMS avec le code %s Pour le Numero court %s.\n Le cout du service %s",//29
		"Pour acquerir la version complete du jeu, On produit l'expedition SMS.\nLe cout du Service %s",//30
		"precisez chez l'operateur.",//31
		"Ok",//32
		"En supplement",//33
		"Encore les jeux",//34
		"Acheter"//35
	};

	// Starting with Russian makes currentStrings usable before detectLocale or setLocale is ever
	// called. It is assigned directly from ruStrings because allStrings is not yet initialized at
	// this point in textual order.
	currentStrings=ruStrings;
	}

	/**
	 * Position of the active language in localeCodes. The value 0 matches the Russian table chosen
	 * above, and setLocale keeps the two values in step.
	 */
	public static int localeIndex=0;

	/**
	 * This array is declared after the static block because Java runs static initializers in
	 * textual order. If it were declared above the block, it would capture the seven table fields
	 * while they were still null. Row order must match localeCodes; for example, row 2 is
	 * frStrings for code "fr".
	 */
	public static final String[][] allStrings = {ruStrings,enStrings,frStrings,itStrings,deStrings,esStrings,ptStrings};

	/**
	 * Chooses the table from the Java ME microedition.locale property. For example, "de-DE" is cut
	 * to "de", which is found at position 4 of localeCodes, so setLocale(4) selects deStrings. A
	 * missing property or an unlisted code, such as "ja" or "pt_BR" (no hyphen, so it is compared
	 * whole), falls back to position 0.
	 */
	public static void detectLocale() {
		String locale;
		// System.getProperty returns null when the platform does not define the property. In that
		// case parsing is skipped and control goes to the Russian default at the end of the
		// method.
		if ((locale = System.getProperty("microedition.locale")) != null) {
			int i;
			// Only the part before the first hyphen is kept, so a region suffix does not prevent a
			// match. A locale with no hyphen is compared as it is.
			if (( i = locale.indexOf('-')) !=-1) {
				locale = locale.substring(0, i);
			}

			// Linear search over the seven codes. The variable i is reused from the hyphen search
			// and reset to 0 here, so the earlier indexOf result has no effect on the loop.
			for (i = 0; i < localeCodes.length; i++) {
				String localeCode = localeCodes[i];

				// equals is case-sensitive, so the language part matches only if it is lower case
				// like the codes; for example, "EN" does not match "en". The first match returns
				// immediately.
				if (locale.equals(localeCode)) {
					setLocale(i);
					return;
				}
			}

			// No code matched, so Russian is selected. The return after this call keeps control
			// from falling through to the setLocale(0) below, although both calls would select the
			// same table.
			setLocale(0);

			return;
		}

		// Reached only when the locale property is absent. Defaults to the Russian table, the same
		// result as an unmatched code.
		setLocale(0);
	}

	/**
	 * Records index in localeIndex and selects the matching row of allStrings. Valid indices are 0
	 * to 6. Any other value throws ArrayIndexOutOfBoundsException from the array access after
	 * localeIndex has already been assigned, which leaves the two fields out of step.
	 */
	public static void setLocale(int index){
		localeIndex=index;
		// Points at the shared array rather than a copy, so currentStrings and allStrings[index]
		// are the same object, and a write through either one is visible through the other.
		currentStrings=allStrings[index];
	}

}
